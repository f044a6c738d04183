/*
 * Wraps a retry of the live categories as a no-argument action: calling it passes the captured
 * application, state holder and both int states straight to paginaLiveRiprovaCategorie.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.MutableIntState

class PaginaLiveKtExternalSyntheticLambda14(
    @JvmField val applicazione: Applicazione,
    @JvmField val stato: MutableState<Boolean>,
    @JvmField val contatore: MutableIntState,
    @JvmField val secondoContatore: MutableIntState,
    // selects which of the merged actions runs
    @JvmField val variante: Int
) : Function0<Unit> {

    override fun invoke() {
        // Both branches make the identical call, so the value of variante never changes the
        // outcome.
        when (variante) {
            0 -> paginaLiveRiprovaCategorie(applicazione, stato, contatore, secondoContatore)
            else -> paginaLiveRiprovaCategorie(applicazione, stato, contatore, secondoContatore)
        }
    }
}
