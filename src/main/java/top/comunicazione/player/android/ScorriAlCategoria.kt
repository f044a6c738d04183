/*
 * Animates the category list to the row the guide highlights.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.lazy.LazyListState

suspend fun scorriAlCategoria(
    elenco: top.comunicazione.player.core.GuidaElenco,
    iAttiva: Int,
    lsCat: LazyListState
) {
    // While in categories, the guide's own index is used. A negative index causes no scroll.
    val indiceRiga = if (elenco.inCategorie) elenco.indiceCategoria else iAttiva
    if (indiceRiga >= 0) {
        lsCat.animateScrollToItem(indiceRiga)
    }
}
