/*
 * Turns a highlight flag back to false three seconds after it becomes true.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

@Composable
internal fun RicordaEvidenzaCambiaProfiloAttesa(evidenza: MutableState<Boolean>) {
    // Keyed on the value, so setting the flag to false cancels any pending wait.
    LaunchedEffect(evidenza.value) {
        if (evidenza.value) {
            delay(3000L)
            evidenza.value = false
        }
    }
}
