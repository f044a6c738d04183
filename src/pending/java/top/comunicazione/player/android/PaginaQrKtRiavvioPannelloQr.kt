package top.comunicazione.player.android

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import top.comunicazione.player.core.Qr

/** Ricompone `PannelloQr` con gli argomenti catturati. */
public class PaginaQrKtRiavvioPannelloQr(
    public val qr: Qr,
    public val modifier: Modifier?,
    public val abilitato: Boolean,
    public val lato: Dp?,
    public val animato: Boolean,
    public val scala: Float,
    public val soloMisura: Boolean,
    public val cambiati: Int,
    public val predefiniti: Int,
) : Function2<Composer, Int, Unit> {

    override fun invoke(composer: Composer, ignorato: Int) {
        // Captured flags are reused with the low bit set, forcing recomposition. The incoming flag
        // value is not used, and predefiniti is forwarded as captured.
        UiKt.PannelloQr_soabxqU(qr, modifier, abilitato, lato, animato, scala, soloMisura, composer, updateChangedFlags(cambiati or 1), predefiniti)
    }
}
