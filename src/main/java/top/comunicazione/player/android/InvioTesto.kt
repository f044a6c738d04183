/*
 * Sends the text state's value to onInvio, read at call time rather than at construction.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableState

class InvioTesto(
    private val onInvio: (String) -> Unit,
    private val testo: MutableState<String>,
) : Function0<Unit> {
    override fun invoke() {
        onInvio.invoke(testo.value)
    }
}
