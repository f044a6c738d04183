/*
 * Animates the scroll state to maxValue, which is read once as the call starts.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.ScrollState

private suspend fun scorriAlMassimoSecondo(scorrimento: ScrollState) {
    scorrimento.animateScrollTo(scorrimento.maxValue)
}
