package top.comunicazione.player.android

import androidx.compose.foundation.lazy.LazyListState
import top.comunicazione.player.core.CategorieStato
import top.comunicazione.player.core.CategorieStato.Zona

private suspend fun scorriAllaSezione(touch: Boolean, stato: CategorieStato, ls: LazyListState) {
    // Scorre alla voce selezionata solo col telecomando (!touch) e con il focus nella lista;
    // gli errori dell'animazione vengono ignorati.
    if (!touch && stato.zona == Zona.LISTA) {
        try {
            // animateScrollToItem suspends until the scroll ends, so this call returns only after
            // the list has moved.
            ls.animateScrollToItem(stato.indice)
        } catch (e: Exception) {
        }
    }
}
