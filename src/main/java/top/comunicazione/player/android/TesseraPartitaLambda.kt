/*
 * Holds every argument for TesseraPartita and, when invoked inside a composition, draws that tile
 * with them.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import top.comunicazione.player.core.Squadre

class TesseraPartitaLambda(
    val modifier: Modifier,
    val squadra: Squadre.Squadra,
    val testo2: String,
    val testo3: String,
    val testo4: String,
    val selezionata: Boolean,
    val testo6: String,
    val testo7: String,
    val changed: Int,
) {
    @Composable
    operator fun invoke() {
        // Reuses the captured arguments.
        TesseraPartita(
            modifier, squadra, testo2, testo3, testo4, selezionata, testo6, testo7,
        )
    }
}
