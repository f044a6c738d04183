package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Replays a StrisciaScadenza call with its captured arguments.
 */
class StrisciaScadenzaLambda(
    val applicazione: Applicazione,
    val visibile: Boolean,
    val modifier: Modifier,
) {
    @Composable
    operator fun invoke() {
        StrisciaScadenza(applicazione, visibile, modifier)
    }
}
