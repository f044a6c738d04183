/*
 * Wraps a LazyListState as a suspend function that animates scrolling to item indice.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.lazy.LazyListState

private class AnimaListaAllIndice(
    private val lista: LazyListState,
) : suspend (Int) -> Unit {
    override suspend fun invoke(indice: Int) {
        lista.animateScrollToItem(indice)
    }
}
