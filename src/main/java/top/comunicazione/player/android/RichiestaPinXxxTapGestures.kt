/*
 * Listens for taps here and answers each with an empty handler.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

suspend fun PointerInputScope.RichiestaPinXxxTapGestures() {
    detectTapGestures(onTap = {})
}
