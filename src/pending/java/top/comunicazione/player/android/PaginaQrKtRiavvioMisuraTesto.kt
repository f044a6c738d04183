package top.comunicazione.player.android

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier

/** Ricompone `MisuraTesto` con gli argomenti catturati. */
public class PaginaQrKtRiavvioMisuraTesto(
    public val testo: String,
    public val dimensioneFont: Int,
    public val pesoFont: Int,
    public val modifier: Modifier?,
    public val maxRighe: Int,
    public val allineamento: Int,
    public val soloMisura: Boolean,
    public val cambiati: Int,
) : Function2<Composer, Int, Unit> {

    override fun invoke(composer: Composer, ignorato: Int) {
        // Unlike the other restarts, MisuraTesto takes no default mask, so only the changed flags
        // are forwarded.
        UiKt.MisuraTesto(testo, dimensioneFont, pesoFont, modifier, maxRighe, allineamento, soloMisura, composer, updateChangedFlags(cambiati or 1))
    }
}
