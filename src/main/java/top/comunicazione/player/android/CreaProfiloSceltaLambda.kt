/*
 * Defers a SceltaStileTre call, forwarding the captured values in order when invoked as a
 * composable.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal class CreaProfiloSceltaLambda(
    private val primo: Boolean,
    private val scelta: Int?,
    private val attivo: Boolean,
    private val onScelta: (Int) -> Unit,
    private val modifier: Modifier,
    private val selezionato: Int?,
    private val testo: String
) {
    @Composable
    operator fun invoke() {
        // scelta and selezionato are both nullable Int, so their positions could be exchanged
        // without a compile error.
        SceltaStileTre(
            primo,
            scelta,
            attivo,
            onScelta,
            modifier,
            selezionato,
            testo,
        )
    }
}
