/*
 * Turns the fractional carousel position held in a state into the index of the nearest list item.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.State
import kotlin.math.roundToInt

class CaroselloIndiceCalcolo(
    private val state: State<*>,
    private val list: List<*>
) : () -> Int {
    override fun invoke(): Int {
        val f = CaroselloTop10.RAGGIO_BACKDROP
        val floatValue = (state.value as Number).toFloat()
        val size = list.size
        // An empty list returns -1; otherwise 2.6 rounds to 3 and is clamped to the last index.
        return if (size <= 0) -1 else floatValue.roundToInt().coerceIn(0, size - 1)
    }
}
