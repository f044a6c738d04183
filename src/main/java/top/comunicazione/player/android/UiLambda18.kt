/*
 * Adapts five layout, focus and text callbacks so that each writes one measured value into the
 * shared state, with classId choosing which value is written. Branch 3 instead reads that state
 * back and returns an offset.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import kotlin.math.roundToInt

/**
 * Shared one-argument callback writing into [state]; [classId] selects which callback runs.
 */
class UiLambda18(
    private val classId: Int,
    private val state: MutableState<Any?>,
) : (Any?) -> Any? {

    override fun invoke(input: Any?): Any? {
        val unit = Unit
        when (classId) {
            0 -> {
                val state = input as FocusState
                val stato = this.state
                stato.value = state.isFocused
                return unit
            }
            1 -> {
                val result = input as TextLayoutResult
                val stato = this.state
                // The state is written only when the overflow flag actually changes.
                if ((stato.value as Boolean) != result.hasVisualOverflow) {
                    stato.value = result.hasVisualOverflow
                }
                return unit
            }
            2 -> {
                val t = (input as IntSize).height
                // Only positive heights are stored, so a zero-height measurement never overwrites
                // an earlier height.
                if (t > 0) this.state.value = t.toFloat()
                return unit
            }
            3 -> {
                input as Density
                // Returns an upward offset equal to the stored height, rounded: a stored 12.6
                // gives IntOffset(0, -13). The Density argument is unused.
                val i = -(this.state.value as Number).toFloat().roundToInt()
                return IntOffset(0, i)
            }
            else -> {
                val size = input as IntSize
                val packed = this.state.value as IntSize
                // The new size is stored only when it differs from the one already held.
                if (size != packed) {
                    this.state.value = size
                }
                return unit
            }
        }
    }
}
