/*
 * A callable that sends its fixed index to whatever tap handler suTapOra holds when it is invoked.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableState

private class RigaDirettaTocco(
    private val indice: Int,
    private val suTapOra: MutableState<(Int) -> Unit>,
) : () -> Unit {
    override fun invoke() {
        suTapOra.value(indice)
    }
}
