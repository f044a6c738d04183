package top.comunicazione.player.android

import androidx.compose.foundation.lazy.grid.LazyGridState

/** Con classId 0 dice se la griglia scorre, altrimenti restituisce il primo e l'ultimo indice visibile. */
private class GrigliaScorrimento(
    private val classId: Int,
    private val stato: LazyGridState,
) : () -> Any {
    /**
     * The result type depends on classId: Boolean for 0, otherwise Pair. -1 means no visible item.
     */
    override fun invoke(): Any {
        return when (classId) {
            0 -> stato.isScrollInProgress
            else -> Pair(stato.firstVisibleItemIndex, stato.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1)
        }
    }
}
