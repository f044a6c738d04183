/*
 * Moves the category row toward inVista via scorriAlFuoco, with inVista clamped to the last
 * category, and does nothing when the list is empty.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.lazy.LazyListState
import top.comunicazione.player.core.XxxStato

suspend fun xxxFilmPaginaScorri(
    categorie: List<String>,
    lr: LazyListState,
    inVista: Int,
    stato: XxxStato,
) {
    if (categorie.isNotEmpty()) {
        scorriAlFuoco(
            lr,
            inVista.coerceIn(0, categorie.size - 1),
            stato.passi.ultimoRipetuto
        )
    }
}
