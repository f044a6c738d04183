/*
 * Animates the list to the selected row, clamped to the last index, so riga 7 with 4 entries
 * scrolls to item 3. Does nothing when there are no entries.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.lazy.LazyListState
import top.comunicazione.player.core.ScaricatiStato
import top.comunicazione.player.core.Scaricato

internal class ScaricatiScrollSuspend(private val voci: List<Scaricato>, private val lista: LazyListState,
        private val stato: ScaricatiStato) : suspend () -> Unit {
    override suspend operator fun invoke() {
        if (!voci.isEmpty()) {
            val i = stato.riga.coerceAtMost(voci.size - 1)
            lista.animateScrollToItem(i)
        }
    }
}
