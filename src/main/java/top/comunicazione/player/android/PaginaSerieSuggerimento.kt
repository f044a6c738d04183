/*
 * Sets suggerimento to false four seconds later, only if it was true at the call.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.delay

internal suspend fun ritardaSuggerimento(suggerimento: MutableState<Boolean>) {
    if (suggerimento.value) {
        delay(4000L)
        suggerimento.value = false
    }
}
