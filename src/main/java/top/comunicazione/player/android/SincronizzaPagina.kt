package top.comunicazione.player.android

import androidx.compose.foundation.pager.PagerState

import top.comunicazione.player.core.QuadriScheda

// Scorre il pager fino alla linguetta attiva se la pagina mostrata e diversa.
class PaginaLinguetta(private val pager: PagerState, private val quadri: QuadriScheda) {
    suspend operator fun invoke() {
        // The scroll runs only when the pager shows a different page, so no scroll is started when
        // they already match.
        if (pager.currentPage != quadri.linguetta) pager.animateScrollToPage(quadri.linguetta)
    }
}
