package top.comunicazione.player.android

import androidx.compose.ui.focus.FocusRequester

/**
 * Colloca il fuoco sull'elemento principale all'avvio, ma solo
 * col telecomando: in tocco non si richiede il fuoco.
 */
internal suspend fun fuocoIniziale(touch: Boolean, requester: FocusRequester, poi: suspend () -> Unit) {
    if (!touch) {
        try {
            requester.requestFocus()
        } catch (_: IllegalStateException) {
            // FocusRequester non agganciato a un nodo: non c'e' niente a
            // cui dare fuoco. Si intercetta solo IllegalStateException per
            // non inghiottire la CancellationException della coroutine.
        }
    }
    // Runs in both modes, after the focus request whether it succeeded or threw.
    poi()
}
