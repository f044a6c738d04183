/*
 * Passes its stored flag and content to PasswordVisibile when invoked in composition, whatever
 * classId holds.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable

class UiKtLambda45(
  val flag: Boolean,
  val content: @Composable () -> Unit,
  val changed: Int,
  val classId: Int,
) {
  @Composable
  operator fun invoke() {
    when (classId) {
      0 -> {
        // Both branches render PasswordVisibile the same way.
        val contenuto = content
        PasswordVisibile(flag, contenuto)
      }
      else -> {
        val contenuto = content
        PasswordVisibile(flag, contenuto)
      }
    }
  }
}
