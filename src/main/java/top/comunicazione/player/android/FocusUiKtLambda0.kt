/*
 * Performs one no-argument change to a single shared state per call, chosen by caso. Each branch
 * casts the stored value, so the state must hold the type that branch expects, or the cast throws.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableState

/** Azioni senza argomenti su un solo stato; [caso] sceglie quale eseguire. */
class FocusUiKtLambda0(val caso: Int, val stato: MutableState<Any?>) : () -> Unit {
    override fun invoke() { when (caso) {
        0 -> {  stato.value = (stato.value as Number).toInt() + 1  }
        1 -> {
                if (!(stato.value as Boolean)) stato.value = true
            }
        2 -> {
                    @Suppress("UNCHECKED_CAST")
                    (stato.value as () -> Unit).invoke()
                }
        else -> { stato.value = false }
    } }
}
