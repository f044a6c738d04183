package top.comunicazione.player.android

import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.SoftwareKeyboardController

/**
 * Effetto di [ContenutoCerca]: mentre si scrive dà il fuoco al campo e apre la
 * tastiera, altrimenti toglie il fuoco.
 */
private suspend fun aggiornaFocusCerca(
    scrivendo: Boolean,
    richiesta: FocusRequester,
    tastiera: SoftwareKeyboardController?,
    fuocoManager: FocusManager,
) {
    // When focus cannot be requested, the exception is swallowed and the keyboard is still asked
    // to show.
    if (scrivendo) {
        try {
            richiesta.requestFocus()
        } catch (e: Exception) {
            /* il campo può non essere ancora attaccato */
        }
        tastiera?.show()
    } else {
        try {
            // Any exception from clearing focus is ignored, so the effect never fails here.
            fuocoManager.clearFocus()
        } catch (e: Exception) {
        }
    }
}
