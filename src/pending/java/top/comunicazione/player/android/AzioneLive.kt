package top.comunicazione.player.android

import androidx.compose.runtime.ParcelableSnapshotMutableIntState
import androidx.compose.ui.unit.`Density$_CC`
import top.comunicazione.player.core.LiveStato

class AzioneLive(
    private val stato: LiveStato,
    private val versione: ParcelableSnapshotMutableIntState,
    private val kind: Int
) : () -> Unit {

    /** 0 e 1: torna indietro nello stato live e ridisegna; altrimenti passa a schermo intero. */
    override fun invoke() {
        when (kind) {
            0 -> {
                stato.indietro()
                Ordine.`Xxx$ridisegna`(versione)
            }

            1 -> {
                stato.indietro()
                // Kind 1 passes versione and 1 to Density$_CC.m instead of calling a ridisegna
                // helper.
                `Density$_CC`.m(versione, 1)
            }

            else -> {
                // suRichiesta runs before the switch to full screen.
                stato.suRichiesta()
                stato.vaiASchermoIntero()
                UiKt.`PaginaLive$ridisegna`(versione)
            }
        }
    }
}
