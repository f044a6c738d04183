package top.comunicazione.player.android

import androidx.compose.foundation.relocation.BringIntoViewRequester

/** Porta in vista la riga quando prende il fuoco. */
private suspend fun scorriSeFuoco(fuoco: Boolean, richiesta: BringIntoViewRequester) {
    // Losing focus does nothing, and the row keeps its current scroll position.
    if (fuoco) richiesta.bringIntoView()
}
