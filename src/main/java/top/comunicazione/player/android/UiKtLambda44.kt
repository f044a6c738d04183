/*
 * Holds the arguments for one of five composables and, when invoked inside composition, calls the
 * one chosen by classId. The target field is cast to a list, a ProceduraProfilo, a content lambda,
 * a click action or a Modifier, depending on the branch. number is read only by branches 3 and the
 * default, and flag is passed to every branch.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import top.comunicazione.player.core.ProceduraProfilo

@Suppress("UNCHECKED_CAST")
class UiKtLambda44 {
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

  @Composable
  operator fun invoke() {
    when (classId) {
      0 -> {
        PuntiniGestione(target as List<VoceMenu>, flag)
      }
      1 -> {
        RigaPrimoAdulto(flag, target as ProceduraProfilo)
      }
      2 -> {
        val contenuto = target as @Composable () -> Unit
        TelaModerno(flag, contenuto)
      }
      3 -> {
        // Here number is an ordinary argument, not changed flags.
        @Suppress("UNCHECKED_CAST")
        val function = target as () -> Unit
        CerchioTutte(number, function, flag)
      }
      else -> {
        // Any classId outside 0 to 3 treats target as a Modifier for NumeroTop10Tv.
        val modifier = target as Modifier
        NumeroTop10Tv(number, flag, modifier)
      }
    }
  }

  /**
   * A list always selects branch 0, PuntiniGestione.
   */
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
