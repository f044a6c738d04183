package top.comunicazione.player.android

import androidx.compose.foundation.lazy.LazyListState

/**
 * Porta con un'animazione la riga del FUOCO in vista nell'elenco; con indice
 * negativo (nessun fuoco) non fa nulla.
 */
suspend fun scrollToFuoco(iFuoco: Int, ls: LazyListState) {
    // A negative index means no focus row, so there is nothing to scroll to.
    if (iFuoco < 0) return
    // `animateScrollToItem` e' una funzione SOSPESA (coroutine di scrolling): va
    // lanciata da una coroutine, per questo e' `suspend`. `ls` e' lo stato dello scroll.
    ls.animateScrollToItem(iFuoco)
}
