/*
 * Wraps a composable content slot so that, on the home tab only, a StrisciaScadenza is drawn after
 * the content, pushed down from the top by the current LocalSpazioBarra value.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import top.comunicazione.player.core.HomeStato

class ModernoContenutoLambda(
    private val `$contenuto`: @Composable (Modifier) -> Unit,
    private val `$stato`: HomeStato,
    private val `$app`: Applicazione
) {
    @Composable
    operator fun invoke(mb: Modifier) {
            `$contenuto`(mb)
            // Any other tab emits only the content, with no strip.
            if (`$stato`.scheda == HomeStato.Scheda.HOME) {
                StrisciaScadenza(
                    `$app`,
                    true,
                    Modifier.padding(top = LocalSpazioBarra.current),
                )
            }
    }
}
