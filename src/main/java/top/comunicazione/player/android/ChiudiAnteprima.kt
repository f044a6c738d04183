/*
 * Closes the live preview: it works out whether navigation must go back, releases the player,
 * clears the preview and open-stream markers, bumps versione, and navigates back last. Both
 * branches run identical steps, so kind makes no difference.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableIntState
import top.comunicazione.player.core.LiveStato

class ChiudiAnteprima(
    private val stato: LiveStato,
    private val riproduttore: Riproduttore,
    private val applicazione: Applicazione,
    private val versione: MutableIntState,
    private val kind: Int
) : () -> Unit {

    /** Rilascia il riproduttore e chiude l'anteprima; se a schermo intero non si può tornare indietro, naviga indietro. */
    override fun invoke() {
        when (kind) {
            0 -> {
                // This is computed before the release and the clears. indietro is only called when
                // schermoIntero is true, and navigation goes back only if it returns false.
                val tornaIndietro = stato.schermoIntero && !stato.indietro()
                riproduttore.rilascia()
                stato.inAnteprima = null
                applicazione.flussoLiveAperto = null
                versione.intValue++
                if (tornaIndietro) applicazione.navigazione.indietro()
            }

            else -> {
                val tornaIndietro = stato.schermoIntero && !stato.indietro()
                riproduttore.rilascia()
                stato.inAnteprima = null
                applicazione.flussoLiveAperto = null
                versione.intValue++
                if (tornaIndietro) applicazione.navigazione.indietro()
            }
        }
    }
}
