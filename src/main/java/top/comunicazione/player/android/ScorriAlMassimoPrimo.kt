/*
 * Suspends while animating the given scroll state to its maximum offset.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.ScrollState

private suspend fun scorriAlMassimoPrimo(scorrimento: ScrollState) {
    scorrimento.animateScrollTo(scorrimento.maxValue)
}
