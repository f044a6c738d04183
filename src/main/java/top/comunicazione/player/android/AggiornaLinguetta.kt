package top.comunicazione.player.android

import androidx.compose.foundation.pager.PagerState

import top.comunicazione.player.core.QuadriScheda

// Porta la linguetta attiva sulla pagina corrente del pager, entro il numero di linguette.
class LinguettaPagina(private val pager: PagerState, private val quadri: QuadriScheda) {
    operator fun invoke() {
        // Requires at least one tab, otherwise the range is empty and coerceIn throws.
        quadri.linguetta = pager.currentPage.coerceIn(0, quadri.linguette - 1)
    }
}
