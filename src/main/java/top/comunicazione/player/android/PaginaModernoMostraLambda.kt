/*
 * Wraps a call to the Moderno composable with a fixed application, activity, active flag and home
 * state, so it can be passed where a composable lambda is expected.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import top.comunicazione.player.core.HomeStato

/** Ricompone la schermata Moderna. */
class MostraLambda(
    private val applicazione: Applicazione,
    private val activity: MainActivity,
    private val attivo: Boolean,
    private val homeStato: HomeStato,
) {
    @Composable
    operator fun invoke() {
        Moderno(applicazione, activity, attivo, homeStato)
    }
}
