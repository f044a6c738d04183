package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.MutableIntState

/** Se valgono entrambe le condizioni fa avanzare il contatore, altrimenti
 *  apre il pannello. */
internal class AperturaPannelloProfilo(
    private val condizione1: Boolean,
    private val condizione2: Boolean,
    private val indice: MutableIntState,
    private val pannelloAperto: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Advancing the counter leaves the panel state untouched. The panel opens only when at least
     * one condition is false.
     */
    override fun invoke() {
        if (condizione1 && condizione2) {
            indice.intValue += 1
        } else {
            pannelloAperto.value = true
        }
    }
}
