/*
 * Keeps the arguments of a TastoMicrofono call so it can be drawn again.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class RicercaVocaleLambda3(
    val testo: String,
    val dimensione: Float,
    val valore: Int,
    val modifier: Modifier,
    val onClick: () -> Unit,
    val changed: Int,
    val changed1: Int,
) {
    /** Ridisegna TastoMicrofono con gli argomenti catturati. */
    @Composable
    operator fun invoke() {
        // dimensione is stored as a plain Float and turned back into dp only here.
        TastoMicrofono(
            testo,
            dimensione.dp,
            valore,
            modifier,
            onClick,
        )
    }
}
