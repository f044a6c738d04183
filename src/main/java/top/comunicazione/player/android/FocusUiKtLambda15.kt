/*
 * Runs one action on two shared states, chosen by caso: closing a dialog once, clearing one state
 * while flagging the other, or checking elapsed time. The return type is Any so that one branch
 * can hand back a Boolean while all the others end with Unit.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableState

/** Azioni su una coppia di stati; il caso 8 restituisce un Boolean invece di Unit. */
@Suppress("UNCHECKED_CAST")
class FocusUiKtLambda15(val caso: Int, val stato: MutableState<Any?>, val altroStato: MutableState<Any?>) : () -> Any {
    override fun invoke(): Any { when (caso) {
        0 -> {  stato.value = false
            val ora: Long = System.currentTimeMillis()
            altroStato.value = ora
        }
        1 -> {  chiudiUnaVolta(stato as MutableState<Boolean>, altroStato as MutableState<Boolean>)
        }
        2 -> {  chiudiUnaVolta(stato as MutableState<Boolean>, altroStato as MutableState<Boolean>)
        }
        3 -> {  chiudiUnaVolta(stato as MutableState<Boolean>, altroStato as MutableState<Boolean>)
        }
        4 -> {  chiudiUnaVolta(stato as MutableState<Boolean>, altroStato as MutableState<Boolean>)
        }
        5 -> {  chiudiUnaVolta(stato as MutableState<Boolean>, altroStato as MutableState<Boolean>)
        }
        6 -> {  stato.value = null
            altroStato.value = true
        }
        7 -> {  if (!(stato.value as Boolean)) {
                altroStato.value = true
            } }
        // This is true only when both scheda readings are false. The early return skips the final
        // Unit.
        8 -> {  return !(stato.value as Boolean) && !(altroStato.value as Boolean) }
        else -> {  // trascorsi più di 400 ms dall'istante salvato
            // For example, with 1000 saved and the clock at 1500, the difference of 500 exceeds
            // 400, so altroStato becomes true. A gap of exactly 400 ms does not.
            if (System.currentTimeMillis() - (stato.value as Number).toLong() > 400L) {
                altroStato.value = true
            } }
    }
    return Unit }
}
