/*
 * Captures the text, colour, modifier and measure-only flag of a TUnaRiga call so invoke can
 * compose it again.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/** Ricompone `TUnaRiga` con gli argomenti catturati. */
public class PaginaQrKtRiavvioTUnaRiga(
    public val testo: String,
    public val colore: Color,
    public val modifier: Modifier?,
    public val soloMisura: Boolean,
    public val cambiati: Int,
    public val predefiniti: Int,
) {

    @Composable
    operator fun invoke() {
        // The same four values, in the same order as captured.
        TUnaRiga(testo, colore, modifier, soloMisura)
    }
}
