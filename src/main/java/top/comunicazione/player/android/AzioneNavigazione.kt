/*
 * Bundles several back-navigation handlers into one zero-argument function object, with the branch
 * chosen by the tipo fixed at construction. The type of stato's value depends on tipo, so each
 * caller must pair the two correctly.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.launch

class AzioneNavigazione : () -> Unit {
    private val tipo: Int
    private val stato: MutableState<Any?>
    private val applicazione: Applicazione

    /**
     * This form always selects tipo 3, the else branch, so stato must hold a Boolean.
     */
    constructor(stato: MutableState<Any?>, applicazione: Applicazione) {
        tipo = 3
        this.stato = stato
        this.applicazione = applicazione
    }

    constructor(applicazione: Applicazione, stato: MutableState<Any?>, tipo: Int) {
        this.tipo = tipo
        this.applicazione = applicazione
        this.stato = stato
    }

    override fun invoke() {
        when (tipo) {
            0 -> {
                // indietro() runs only when the request has no episodio; otherwise nothing
                // happens.
                if ((stato.value as RichiestaVod).episodio == null) {
                    applicazione.navigazione.indietro()
                }
            }
            1 -> {
                if (applicazione.navigazione.popupUscita) {
                    applicazione.navigazione.indietro()
                } else {
                    // When popupUscita is not set, the call only sets stato to true and does not
                    // navigate.
                    stato.value = true
                }
            }
            2 -> {
                // The work runs in applicazione.scope, so invoke returns before it finishes.
                applicazione.scope.launch { PaginaImpostazioniSvuota(applicazione, stato as MutableState<Boolean>) }
            }
            else -> {
                // A true stato suppresses both the azione report and indietro().
                if (!(stato.value as Boolean)) {
                    applicazione.azione("squadre", "indietro")
                    applicazione.navigazione.indietro()
                }
            }
        }
    }
}
