/*
 * Captures the five arguments of a Linguetta call and passes them on in the same order when
 * invoked from composition.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import top.comunicazione.player.core.XxxStato

class LinguetteLambda7(
    private val scheda: XxxStato.Scheda,
    private val attiva: Boolean,
    private val visibile: Boolean,
    private val abilitata: Boolean,
    private val onClick: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        // Linguetta runs again with the captured arguments.
        Linguetta(scheda, attiva, visibile, abilitata, onClick)
    }
}
