/*
 * Holds the argument values for SeguiIlFuoco as fields, so invoke() can repeat that call later.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable

/** Ricompone [SeguiIlFuoco] con gli stessi argomenti. */
private class SeguiIlFuocoContenuto(
    private val lista: LazyListState,
    private val evidenza: Boolean,
    private val attivo: Boolean,
    private val onPrimo: () -> Int,
    private val chiave: Any?,
    private val onSecondo: () -> Unit,
    private val changed: Int,
    private val extraFlags: Int,
) {
    @Composable
    operator fun invoke() {
        // Named arguments make this call independent of the field order above.
        SeguiIlFuoco(
            lista = lista,
            evidenza = evidenza,
            attivo = attivo,
            onPrimo = onPrimo,
            chiave = chiave,
            onSecondo = onSecondo,
        )
    }
}
