/*
 * Wraps the Moderno screen in an object that holds its app, activity, touch flag and state, and
 * passes them through unchanged.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import top.comunicazione.player.core.HomeStato

internal class PaginaModernoConContenuto(
    private val app: Applicazione,
    private val activity: MainActivity,
    private val touch: Boolean,
    private val stato: HomeStato,
) {
    @Composable
    fun invoke() {
        Moderno(app = app, activity = activity, touch = touch, stato = stato)
    }
}
