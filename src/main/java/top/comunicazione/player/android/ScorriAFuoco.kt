/*
 * Brings the focused column of row i fully into view, and does nothing when the row is not focused
 * or the list is empty.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.lazy.LazyListState
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.Titolo

/** Scorre la lista quanto basta perché la colonna a fuoco della riga [i] sia interamente visibile. */
suspend fun ScorriAFuoco(rigaAFuoco: Boolean, l: List<Titolo>, stLista: LazyListState, stato: HomeStato, i: Int) {
    if (rigaAFuoco && l.isNotEmpty()) {
        val colonna = stato.colonna(i)
        val layoutInfo = stLista.layoutInfo
        val visibile = layoutInfo.visibleItemsInfo.firstOrNull { it.index == colonna }
        // A column that is not laid out cannot be measured, so the list jumps to it by index.
        if (visibile == null) {
            stLista.animateScrollToItem(colonna)
        } else {
            // The visible end excludes the trailing content padding.
            val fine = layoutInfo.viewportEndOffset - layoutInfo.afterContentPadding
            val offset = visibile.offset
            // A negative offset means the column starts before the viewport, so the list scrolls
            // back by exactly that amount.
            if (offset < 0) {
                stLista.animateScrollBy(offset.toFloat())
            } else {
                val fondo = offset + visibile.size
                // For example, offset 900, size 200 and end 1000 scroll forward by 100.
                if (fondo > fine) {
                    stLista.animateScrollBy((fondo - fine).toFloat())
                }
            }
        }
    }
}
