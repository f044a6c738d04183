/*
 * Passes its two flags and action to PuntiniIntestazione when invoked in composition.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable

class UiKtLambda47(
  val flag: Boolean,
  val otherFlag: Boolean,
  val action: () -> Unit,
  val changed: Int,
) {
  @Composable
  operator fun invoke() {
    PuntiniIntestazione(flag, otherFlag, action)
  }
}
