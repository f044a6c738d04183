/*
 * Uses the current layout info to scroll a lazy list until the focused index is fully in view,
 * scrolling only when needed.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState

// Scrolls the list just enough to bring the focused item fully into view
suspend fun scrollAlFuoco(lista: LazyListState, fuoco: MutableState<Int>) {
    lista.layoutInfo.apply {
        val bloccoFuoco = visibleItemsInfo.firstOrNull {it.index == fuoco.value}
        val inizioScroll = viewportStartOffset
        val fineScroll = viewportEndOffset
        if (bloccoFuoco != null) {
            // If the item's top is cut off, it is scrolled to the top of the viewport.
            if (bloccoFuoco.offset < inizioScroll) {lista.scrollToItem(fuoco.value, 0)}
            else if (bloccoFuoco.offset + bloccoFuoco.size > fineScroll) {
                // If the item runs past the bottom, the list shifts by the overflow; with an end
                // of 1000, an offset of 900 and a size of 200, it scrolls 100.
                lista.scrollToItem(lista.firstVisibleItemIndex, lista.firstVisibleItemScrollOffset + bloccoFuoco.offset + bloccoFuoco.size - fineScroll)
            }
        } else {
            if (fuoco.value < lista.firstVisibleItemIndex) {lista.scrollToItem(fuoco.value, 0)}
            else {
                val primoBlocco = visibleItemsInfo.firstOrNull()
                // An item below the view starts one first-item height above the viewport end; with
                // a viewport of 0 to 1000 and a first item of 200, the offset is -800.
                lista.scrollToItem(fuoco.value, -(fineScroll - inizioScroll - (primoBlocco?.size ?: 0)))
            }
        }
    }
}
