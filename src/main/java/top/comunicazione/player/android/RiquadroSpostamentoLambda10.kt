/*
 * Waits for taps while the pointer scope is active; taps trigger nothing.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

// tocchi sul riquadro
suspend fun PointerInputScope.rilevaTocchiRiquadro() {
    detectTapGestures(onTap = { })
}
