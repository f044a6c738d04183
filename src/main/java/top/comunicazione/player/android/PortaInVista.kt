package top.comunicazione.player.android

import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.runtime.State

/**
 * Porta una scheda nella finestra di scorrimento, ma SOLO se ha davvero il
 * fuoco. Gli errori di bringIntoView vengono ignorati.
 */
internal suspend fun portaInVista(requester: BringIntoViewRequester, haFuoco: State<Boolean>) {
    // Focus is read when the call runs, so a card that lost focus stays put.
    if (haFuoco.value) {
        // Any exception from bringIntoView is swallowed and never reaches the caller.
        try {
            requester.bringIntoView()
        } catch (_: Exception) {
        }
    }
}
