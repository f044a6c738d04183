/*
 * Suspends forever, raising the Compose int state after each 30-second pause so readers recompose.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableIntState

import kotlinx.coroutines.delay

// Incrementa il contatore ogni 30 secondi.
suspend fun aggiornaTic(tic: MutableIntState) {
    while (true) {
        delay(30_000L)
        tic.intValue++
    }
}
