/*
 * Runs tap detection with an empty handler, so popup taps do nothing.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Consuma i tocchi sul popup.
 */
internal suspend fun PointerInputScope.popupBaseTaps() {
  detectTapGestures {
  }
}
