package top.comunicazione.player.android

import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambdaImpl

class UiKtLambda45(
  val flag: Boolean,
  val content: ComposableLambdaImpl,
  val changed: Int,
  val classId: Int,
) : Function2<Composer, Int, Unit> {
  override fun invoke(composer: Composer, changed: Int) {
    val impl = composer as ComposerImpl
    when (classId) {
      0 -> {
        // The stored changed value with its low bit set is used, not the changed argument of
        // invoke. Both branches render PasswordVisibile the same way.
        val updateChangedFlags = Updater.updateChangedFlags(this.changed or 1)
        val contenuto = content
        PasswordVisibile(flag, contenuto, impl, updateChangedFlags)
      }
      else -> {
        val updateChangedFlags = Updater.updateChangedFlags(this.changed or 1)
        val contenuto = content
        PasswordVisibile(flag, contenuto, impl, updateChangedFlags)
      }
    }
  }
}
