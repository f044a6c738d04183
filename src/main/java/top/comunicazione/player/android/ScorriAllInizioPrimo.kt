/*
 * Suspends while animating the given scroll state back to offset zero.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.ScrollState

private suspend fun scorriAllInizioPrimo(scorrimento: ScrollState) {
    scorrimento.animateScrollTo(0)
}
