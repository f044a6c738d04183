package top.comunicazione.player.android

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.SoftwareKeyboardController

/** Porta il focus e la tastiera sull’input quando la query è vuota. */
internal suspend fun intestazioneCercaTelefonoFocus(
    query: String,
    richiestaFocus: FocusRequester,
    tastandoLaQuery: SoftwareKeyboardController?,
) {
    // A non-empty query keeps the current focus and keyboard state.
    if (query.isNotEmpty()) return
    // Any exception from requestFocus is dropped, so the keyboard is still shown.
    try {
        richiestaFocus.requestFocus()
    } catch (e: Exception) {
    }
    tastandoLaQuery?.show()
}
