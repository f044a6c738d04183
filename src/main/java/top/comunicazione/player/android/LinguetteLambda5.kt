/*
 * Holds the arguments for one LinguetteXxx call and replays them when invoked as a composable,
 * mapping its own field names onto that function's parameters.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import top.comunicazione.player.android.Ordine.LinguetteXxx
import top.comunicazione.player.core.XxxStato

class LinguetteLambda5(
    private val scheda: XxxStato.Scheda,
    private val riga: XxxStato.Riga,
    private val attiva: Boolean,
    private val testo: String,
    private val onScheda: (XxxStato.Scheda) -> Unit,
    private val onTap: () -> Unit,
    private val onRiga: (String) -> Unit,
    private val selezionata: Boolean,
    private val onRetro: () -> Unit,
) {
    /**
     * The names change on the way through: attiva becomes touch, selezionata becomes
     * micDisponibile and onRetro becomes onVoicePressed, so any change on either side must keep
     * this mapping.
     */
    @Composable
    operator fun invoke() {
        // The call reuses the arguments captured at construction.
        LinguetteXxx(
            scheda = scheda,
            riga = riga,
            touch = attiva,
            testo = testo,
            suScheda = onScheda,
            suCampo = onTap,
            suTesto = onRiga,
            micDisponibile = selezionata,
            onVoicePressed = onRetro,
        )
    }
}
