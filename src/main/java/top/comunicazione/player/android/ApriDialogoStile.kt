package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import top.comunicazione.player.core.GestioneProfili

/** Prepara la risposta che fa diventare adulto il profilo, se nessun dialogo
 *  è aperto e non ce n'è già una. */
internal class ApriDialogoStile(
    private val stato: MutableState<Boolean>,
    private val dialogo: MutableState<((String, String) -> Unit)?>,
    private val indice: Int,
    private val applicazione: Applicazione,
    private val statoA: MutableState<String?>,
    private val statoB: MutableState<GestioneProfili.Bozza>,
    private val statoC: MutableState<Boolean?>,
    private val statoD: MutableState<Boolean>,
    private val statoE: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Nothing happens while a dialogue is open or a callback is already pending, so a second tap
     * cannot replace the pending callback.
     */
    override fun invoke() {
        if (!stato.value && dialogo.value == null) {
            dialogo.value = DiventaAdultoCallback(
                indice, applicazione, statoA, dialogo, statoB, statoC, statoD, statoE,
            )
        }
    }
}
