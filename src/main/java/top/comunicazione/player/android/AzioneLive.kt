/*
 * Runs a no-argument action on a LiveStato, picked by kind, and then redraws through versione;
 * kinds 0 and 1 differ only in which redraw helper they call.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableIntState
import top.comunicazione.player.core.LiveStato

class AzioneLive(
    private val stato: LiveStato,
    private val versione: MutableIntState,
    private val kind: Int
) : () -> Unit {

    /** 0 e 1: torna indietro nello stato live e ridisegna; altrimenti passa a schermo intero. */
    override fun invoke() {
        when (kind) {
            0 -> {
                stato.indietro()
                Ordine.Xxxridisegna(versione)
            }

            1 -> {
                stato.indietro()
                paginaLiveRidisegna(versione)
            }

            else -> {
                // suRichiesta runs before vaiASchermoIntero, and the redraw follows both.
                stato.suRichiesta()
                stato.vaiASchermoIntero()
                paginaLiveRidisegna(versione)
            }
        }
    }
}
