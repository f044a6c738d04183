/*
 * Increments tic every 30 seconds until the calling coroutine is cancelled.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.delay

suspend fun archivioModernoTicker(tic: MutableIntState) {
    do {
        delay(30000)
        tic.intValue++
    } while (true)
}
