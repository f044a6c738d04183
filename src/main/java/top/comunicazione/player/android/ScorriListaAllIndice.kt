/*
 * Wraps a LazyListState as a suspend function jumping to item indice without animation.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.lazy.LazyListState

private class ScorriListaAllIndice(
    private val lista: LazyListState,
) : suspend (Int) -> Unit {
    override suspend fun invoke(indice: Int) {
        lista.scrollToItem(indice)
    }
}
