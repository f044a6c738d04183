/*
 * Composable that passes the current tab, the search text and the callbacks to the tab strip.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import top.comunicazione.player.core.XxxStato

internal class LinguetteXxxContent(
    private val stato: XxxStato,
    private val testoRicerca: String,
    private val suScheda: (XxxStato.Scheda) -> Unit,
    private val suCampo: () -> Unit,
    private val suTesto: (String) -> Unit
) {
    @Composable
    operator fun invoke() {
        val scheda = stato.scheda
        // The row is passed only while focus is in the tabs zone; otherwise it is null.
        val passo = stato.riga.takeIf { stato.zona == XxxStato.Zona.SCHEDE }
        Ordine.LinguetteXxx(scheda, passo, false, testoRicerca, suScheda, suCampo, suTesto)
    }
}
