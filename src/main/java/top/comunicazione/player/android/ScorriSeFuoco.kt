package top.comunicazione.player.android

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.relocation.BringIntoViewRequester
import top.comunicazione.player.core.ColonneStato

/**
 * Scorre la lista così che la voce a fuoco sia visibile. Solo sul telecomando:
 * col tocco la lista non viene scorsa a forza.
 */
internal suspend fun scorriSeFuoco(touch: Boolean, stato: ColonneStato, ls: LazyListState) {
    // With touch, or with focus off the list, the scroll position is left to the user.
    if (touch || !stato.fuocoSuLista) return
    scorriAllaVoce(ls, stato.indiceLista, stato.lista.size)
}

/** Porta in vista la riga quando prende il fuoco. */
private suspend fun scorriSeFuoco(fuoco: Boolean, richiesta: BringIntoViewRequester) {
    // Losing focus does nothing, and the row keeps its current scroll position.
    if (fuoco) richiesta.bringIntoView()
}
