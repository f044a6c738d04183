/*
 * Draws one entry of the found-programmes row: invoke takes the choice at an index, marks it
 * focused only when the row has focus and colonna equals that index, and reports taps through
 * suTap.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import top.comunicazione.player.core.CercaGuida

// Elemento della riga orizzontale dei programmi trovati.
class TesseraProgrammaRiga(
    private val items: List<CercaGuida.Scelta>,
    private val app: Applicazione,
    private val aFuoco: Boolean,
    private val colonna: Int,
    private val suTap: (Int) -> Unit,
) {
    @Composable
    fun LazyItemScope.invoke(index: Int) {
        val voce = items[index]
        val z = aFuoco && colonna == index
        Ordine.TesseraProgramma(app, voce, z) { suTap(index) }
    }
}
