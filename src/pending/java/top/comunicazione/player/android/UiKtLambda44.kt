package top.comunicazione.player.android

import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.Modifier
import top.comunicazione.player.core.ProceduraProfilo

class UiKtLambda44 : Function2<Composer, Int, Unit> {
  val classId: Int
  val number: Int
  val flag: Boolean
  val target: Any?

  constructor(number: Int, flag: Boolean, target: Any?, flags: Int, classId: Int) {
    this.classId = classId
    this.number = number
    this.flag = flag
    this.target = target
  }

  override fun invoke(composer: Composer, changed: Int) {
    val impl = composer as ComposerImpl
    when (classId) {
      0 -> {
        // In branches 0 to 2, number is the stored changed-flags value and is passed with its low
        // bit set.
        val updateChangedFlags = Updater.updateChangedFlags(number or 1)
        PuntiniGestione(target as List<*>, flag, impl, updateChangedFlags)
      }
      1 -> {
        val updateChangedFlags = Updater.updateChangedFlags(number or 1)
        RigaPrimoAdulto(flag, target as ProceduraProfilo, impl, updateChangedFlags)
      }
      2 -> {
        val updateChangedFlags = Updater.updateChangedFlags(number or 1)
        val contenuto = target as ComposableLambdaImpl
        TelaModerno(flag, contenuto, impl, updateChangedFlags)
      }
      3 -> {
        // Branches 3 and up pass number as an ordinary argument, and the flags are built from 1
        // alone.
        val updateChangedFlags = Updater.updateChangedFlags(1)
        @Suppress("UNCHECKED_CAST")
        val function = target as () -> Unit
        CerchioTutte(number, updateChangedFlags, impl, function, flag)
      }
      else -> {
        val updateChangedFlags = Updater.updateChangedFlags(1)
        val modifier = target as Modifier
        NumeroTop10Tv(number, updateChangedFlags, impl, modifier, flag)
      }
    }
  }

  constructor(list: List<*>, flag: Boolean, number: Int) {
    classId = 0
    target = list
    this.flag = flag
    this.number = number
  }

  constructor(flag: Boolean, target: Any?, number: Int, classId: Int) {
    this.classId = classId
    this.flag = flag
    this.target = target
    this.number = number
  }
}
