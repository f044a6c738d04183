/*
 * Wraps a LazyGridState as a suspend function that jumps to item indice without animation.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.lazy.grid.LazyGridState

private class ScorriGrigliaAllIndice(
    private val griglia: LazyGridState,
) : suspend (Int) -> Unit {
    override suspend fun invoke(indice: Int) {
        griglia.scrollToItem(indice)
    }
}
