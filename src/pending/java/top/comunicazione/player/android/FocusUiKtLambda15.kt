/*
 * Runs one action on two shared states, chosen by caso: closing a dialog once, clearing one state
 * while flagging the other, or checking elapsed time. The return type is Any so that one branch
 * can hand back a Boolean while all the others end with Unit.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableState

/** Azioni su una coppia di stati; il caso 8 restituisce un Boolean invece di Unit. */
class FocusUiKtLambda15(val caso: Int, val stato: MutableState<Any?>, val altroStato: MutableState<Any?>) : () -> Any {
    override fun invoke(): Any { when (caso) {
        0 -> {  stato.value = false
            val ora: Long = System.currentTimeMillis()
            altroStato.value = ora
        }
        1 -> {  DomandaPinAmbitoKt.`RiquadroScelte$chiudiUnaVolta`(stato, altroStato)
        }
        2 -> {  DomandaPinAmbitoKt.`RiquadroScelte$chiudiUnaVolta`(stato, altroStato)
        }
        3 -> {  Ordine.`PaginaStileEditor$chiudiUnaVolta`(stato, altroStato)
        }
        4 -> {  Ordine.`PaginaStileEditor$chiudiUnaVolta`(stato, altroStato)
        }
        5 -> {  Ordine.`PaginaStileEditor$chiudiUnaVolta`(stato, altroStato)
        }
        6 -> {  stato.value = null
            altroStato.value = true
        }
        7 -> {  if (!Ordine.leggiStatoProfilo(stato)) {
                altroStato.value = true
            } }
        // This is true only when both scheda readings are false. The early return skips the final
        // Unit.
        8 -> {  return !Ordine.leggiStatoScheda(stato) && !Ordine.leggiAltroStatoScheda(altroStato) }
        else -> {  // trascorsi più di 400 ms dall'istante salvato
            // For example, with 1000 saved and the clock at 1500, the difference of 500 exceeds
            // 400, so altroStato becomes true. A gap of exactly 400 ms does not.
            if (System.currentTimeMillis() - (stato.value as Number).toLong() > 400L) {
                altroStato.value = true
            } }
    }
    return Unit }
}
