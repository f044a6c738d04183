/*
 * Wraps a LazyGridState as a suspend function that animates scrolling to the given item index.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.lazy.grid.LazyGridState

private class AnimaGrigliaAllIndice(
    private val griglia: LazyGridState,
) : suspend (Int) -> Unit {
    override suspend fun invoke(indice: Int) {
        griglia.animateScrollToItem(indice)
    }
}
