package top.comunicazione.player.android

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier

/** Ricompone `TUnaRiga` con gli argomenti catturati. */
public class PaginaQrKtRiavvioTUnaRiga(
    public val testo: String,
    public val colore: Long,
    public val modifier: Modifier?,
    public val soloMisura: Boolean,
    public val cambiati: Int,
    public val predefiniti: Int,
) : Function2<Composer, Int, Unit> {

    override fun invoke(composer: Composer, ignorato: Int) {
        // Captured flags are reused with the low bit set, and the ignored parameter plays no part.
        UiKt.TUnaRiga_FU0evQE(testo, colore, modifier, soloMisura, composer, updateChangedFlags(cambiati or 1), predefiniti)
    }
}
