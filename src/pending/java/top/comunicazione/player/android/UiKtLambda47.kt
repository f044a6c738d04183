package top.comunicazione.player.android

import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.Updater

class UiKtLambda47(
  val flag: Boolean,
  val otherFlag: Boolean,
  val action: () -> Unit,
  val changed: Int,
) : Function2<Composer, Int, Unit> {
  override fun invoke(composer: Composer, changed: Int) {
    val impl = composer as ComposerImpl
    // The stored changed value with its low bit set is passed, not the incoming argument.
    val updateChangedFlags = Updater.updateChangedFlags(this.changed or 1)
    PuntiniIntestazione(flag, otherFlag, action, impl, updateChangedFlags)
  }
}
