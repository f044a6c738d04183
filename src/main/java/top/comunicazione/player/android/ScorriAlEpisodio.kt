/*
 * Scrolls the episode list to the selected episode index, doing nothing outside the episode zone
 * or on an empty list.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.lazy.LazyListState

import top.comunicazione.player.core.SchedaModernoStato

/**
 * Porta in vista l'episodio selezionato nella lista.
 */
suspend fun scorriAlEpisodio(stato: SchedaModernoStato, lista: List<*>, stLista: LazyListState) {
    if (stato.zona != SchedaModernoStato.Zona.EPISODI || lista.isEmpty()) return
    stLista.animateScrollToItem(stato.episodio)
}
