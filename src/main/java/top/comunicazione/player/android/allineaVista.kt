/*
 * Scrolls the focused field into view after the on-screen keyboard opens, but only if the field
 * has focus and the keyboard height is positive.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos

suspend fun allineaVista(altezzaTastiera: Int, aVista: BringIntoViewRequester, fuoco: MutableState<Boolean>) {
    if (fuoco.value && altezzaTastiera > 0) {
        // wait one frame so the layout reflects the keyboard
        withFrameNanos { }
        try {
            // A null rectangle requests the requester's whole bounds, and any exception is
            // swallowed.
            aVista.bringIntoView(null)
        } catch (e: Exception) {
        }
    }
}
