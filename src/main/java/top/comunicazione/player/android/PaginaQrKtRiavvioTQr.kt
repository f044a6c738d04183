/*
 * Keeps the arguments of a TQr call, including the nullable modifier and alignment, so invoke can
 * compose TQr again with identical inputs.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign

/** Ricompone `TQr` con gli argomenti catturati. */
public class PaginaQrKtRiavvioTQr(
    public val soloMisura: Boolean,
    public val testo: String,
    public val dimensioneFont: Int,
    public val colore: Color,
    public val pesoFont: Int,
    public val modifier: Modifier?,
    public val maxRighe: Int,
    public val allineamento: TextAlign?,
    public val extraIntero: Int,
    public val extraLogico: Boolean,
    public val cambiati: Int,
    public val predefiniti: Int,
) {

    @Composable
    operator fun invoke() {
        // The order here must follow TQr's parameter list: soloMisura first, then text, size,
        // colour, weight and layout options.
        TQr(soloMisura, testo, dimensioneFont, colore, pesoFont, modifier, maxRighe, allineamento, extraIntero, extraLogico)
    }
}
