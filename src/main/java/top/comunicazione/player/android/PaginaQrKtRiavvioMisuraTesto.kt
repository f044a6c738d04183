/*
 * Holds the arguments of one MisuraTesto call so that invoke can run that composable again with
 * exactly the same values.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign

/** Ricompone `MisuraTesto` con gli argomenti catturati. */
public class PaginaQrKtRiavvioMisuraTesto(
    public val testo: String,
    public val dimensioneFont: Int,
    public val pesoFont: Int,
    public val modifier: Modifier?,
    public val maxRighe: Int,
    public val allineamento: TextAlign,
    public val soloMisura: Boolean,
    public val cambiati: Int,
) {

    @Composable
    operator fun invoke() {
        // Arguments go in declaration order, so a reordered field must be matched here too.
        MisuraTesto(testo, dimensioneFont, pesoFont, modifier, maxRighe, allineamento, soloMisura)
    }
}
