/*
 * Clears the shared suggerimento flag on any press inside the modified element, listening to
 * pointer events in an endless loop for as long as the modifier stays composed.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.pointerInput

/**
 * Qualunque TAP spegne il suggerimento
 * OSSERVANDO (Initial, non consuma).
 */
internal fun Modifier.gestisciSuggerimento(suggerimento: MutableState<Boolean>): Modifier =
    pointerInput(Unit) {
        awaitPointerEventScope {
            while (true) {
                // The Initial pass sees the press before child elements, and nothing consumes it,
                // so their own taps still fire.
                val evento = awaitPointerEvent(PointerEventPass.Initial)
                if (evento.type == PointerEventType.Press) {
                    suggerimento.value = false
                }
            }
        }
    }
