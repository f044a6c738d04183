package top.comunicazione.player.android

import androidx.compose.foundation.pager.PagerState

// Scorre il pager fino alla pagina indicata.
class PaginaPrecedente(private val pager: PagerState, private val page: Int) {
    /**
     * The page is fixed at construction, and the call suspends until the animated scroll ends.
     */
    suspend operator fun invoke() = pager.animateScrollToPage(page)
}
