/*
 * Holds the keyboard state, visibility, index and (Int, Int) callback, and when invoked in
 * composition passes them unchanged to TastieraNostra.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import top.comunicazione.player.core.TastieraStato

/** Ricompone la tastiera. */
class TastieraLambda(
    private val tastiera: TastieraStato,
    private val visibile: Boolean,
    private val indice: Int,
    private val contenuto: (Int, Int) -> Unit,
) {
    @Composable
    operator fun invoke() {
        TastieraNostra(tastiera, visibile, indice, contenuto)
    }
}
