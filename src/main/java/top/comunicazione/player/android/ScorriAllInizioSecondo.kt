/*
 * Animates the scroll state to its top, offset zero, and suspends until it finishes.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.ScrollState

private suspend fun scorriAllInizioSecondo(scorrimento: ScrollState) {
    scorrimento.animateScrollTo(0)
}
