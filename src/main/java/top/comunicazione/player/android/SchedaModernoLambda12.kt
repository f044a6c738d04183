/*
 * Reads a Compose State and converts its value according to classId. Case 0 gives a Boolean for
 * "greater than zero", case 1 a Float, case 2 a list size, and every other classId an Int.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.State

internal class SchedaModernoLambda12(
    private val state: State<*>,
    private val classId: Int
) : () -> Any {
    
    override fun invoke(): Any {
        return when (classId) {
            // The cast throws ClassCastException when the state does not hold a Number, and
            // likewise as List in case 2.
            0 -> (state.value as Number).toFloat() > 0f
            1 -> (state.value as Number).toFloat()
            2 -> (state.value as List<*>).size
            else -> (state.value as Number).toInt()
        }
    }
}
