/*
 * When apri is positive, focuses the field and shows the soft keyboard. A focus failure is
 * swallowed, so the keyboard is still requested.
 */
package top.comunicazione.player.android

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.SoftwareKeyboardController

fun mostraTastiera(apri: Int, focus: FocusRequester, tastiera: SoftwareKeyboardController?) {
    if (apri > 0) {
        try {
            focus.requestFocus()
        } catch (e: Exception) {
        }
        tastiera?.show()
    }
}
