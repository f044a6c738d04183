package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

// Bumps the tick every 500 ms so the seek bar is redrawn.
suspend fun tickLoop(tick: MutableState<Int>) {
    delay(500L)
    // Stops only when the coroutine is cancelled; the first bump comes after 500 ms.
    while (true) {
        tick.value = tick.value + 1
        delay(500L)
    }
}
