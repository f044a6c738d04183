/*
 * Decides, each time it is invoked, whether the grid is close enough to the end of the loaded
 * titles to ask for the next page. On first load the position is the last visible grid item;
 * otherwise it is the index saved in the state. Nothing is requested while a load is running or
 * once every page is loaded.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import kotlin.Pair

import top.comunicazione.player.core.Titolo
import top.comunicazione.player.core.VisualizzaTuttoStato

/**
 * Decide se serve la pagina successiva: restituisce la pagina da caricare e l'indice
 * da conservare (-1 se la pagina attuale e' diversa), oppure null.
 */
class PaginaVisualizzaTuttoSondaLambda(
    val primoCaricamento: Boolean,
    val griglia: LazyGridState,
    val stato: VisualizzaTuttoStato,
    val soglia: Int,
    val caricando: MutableState<Boolean>,
    val pagina: MutableIntState,
    val pagine: MutableIntState,
    val titoli: MutableState<List<Titolo>>,
    val paginaAttuale: MutableIntState,
) : () -> Pair<Int, Int>? {
    override fun invoke(): Pair<Int, Int>? {
        val indice =
            if (primoCaricamento) {
                // Falls back to 0 when no item is visible yet.
                griglia.layoutInfo.visibleItemsInfo
                    .lastOrNull()
                    ?.index ?: 0
            } else {
                stato.indice
            }
        if (caricando.value) return null
        // Example: with soglia 10 and 100 titles the trigger is index 70 or more, so index 75 on
        // page 2 of 5 yields page 3.
        val categoria =
            pagina.intValue
                .takeIf { it < pagine.intValue }
                ?.takeIf { indice >= titoli.value.size - soglia * 3 }
                ?.plus(1)
        if (categoria != null) {
            // The kept index is -1 unless the displayed page already equals the page about to be
            // loaded.
            val quale = if (paginaAttuale.intValue != categoria) -1 else indice
            return categoria to quale
        }
        return null
    }
}
