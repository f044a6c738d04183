/*
 * Keeps the selected season in view with room for a neighbour on each side, reading the current
 * layout to choose between jumping to the previous item and scrolling by the exact overshoot.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.lazy.LazyListState

import top.comunicazione.player.core.SchedaModernoStato

/**
 * Riporta in vista la stagione selezionata scorrendo la lista stagioni,
 * lasciando visibile anche lo spazio di un elemento prima e dopo.
 */
suspend fun scorriStagioniAlEpisodio(chiavi: List<*>, stStagioni: LazyListState, stato: SchedaModernoStato, spazioPx: Float) {
    if (chiavi.isEmpty()) return
    val efficace = stato.stagione
    val layout = stStagioni.layoutInfo
    val elemento = layout.visibleItemsInfo.firstOrNull { it.index == efficace }
    // An off-screen season has no measured size, so the list jumps to the item before it.
    if (elemento == null) {
        stStagioni.animateScrollToItem(if (efficace - 1 >= 0) efficace - 1 else 0)
        return
    }
    // Neighbour room is spacing plus this item's size, and none at either end; spacing 8 and size
    // 100 give 108.
    val margPrec = if (efficace > 0) spazioPx.toInt() + elemento.size else 0
    val margSucc = if (efficace < chiavi.size - 1) spazioPx.toInt() + elemento.size else 0
    val inizio = layout.viewportStartOffset
    val fine = layout.viewportEndOffset

    if (elemento.offset - margPrec < inizio) {
        val target = if (efficace - 1 >= 0) efficace - 1 else 0
        stStagioni.animateScrollToItem(target)
    } else if (elemento.offset + elemento.size + margSucc > fine) {
        stStagioni.animateScrollBy((elemento.offset + elemento.size + margSucc - fine).toFloat())
    }
}
