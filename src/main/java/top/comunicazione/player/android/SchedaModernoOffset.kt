/*
 * Supplies a zero-x offset whose y is rounded to pixels with the given density, reading progress
 * on each call.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.State
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset

private class SchedaModernoOffset(
    private val startY: Dp,
    private val endY: Dp,
    private val progress: State<Float>
) : (Density) -> IntOffset {
    override fun invoke(density: Density): IntOffset {
        // Linear interpolation from startY to endY by the current progress
        val y = (endY - startY) * progress.value + startY
        // With startY 0.dp, endY 40.dp and progress 0.5, y is 20.dp before rounding.
        return IntOffset(0, with(density) { y.roundToPx() })
    }
}
