/*
 * Returns true only for a non-empty list whose state value, read as a number, is below 1.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.State

class CaroselloMostraFrecce(
    private val list: List<*>,
    private val state: State<*>
) : () -> Boolean {
    override fun invoke(): Boolean {
        return !list.isEmpty() && (state.value as Number).toFloat() < 1.0f
    }
}
