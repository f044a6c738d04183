/*
 * Horizontal-only variant of the scrolling offset: x follows the selected position and y is always
 * 0.
 */
package top.comunicazione.player.android

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import kotlin.math.roundToInt

class CaroselloOffsetX(
    private val xStart: Float,
    private val scale: Float,
    private val index: Int,
    private val selected: () -> Number
) : (Density) -> IntOffset {
    override fun invoke(density: Density): IntOffset {
        // Index 1, selected 0.5, scale 200 and xStart 10 give x = 110.
        return IntOffset(((index - selected().toFloat()) * scale + xStart).roundToInt(), 0)
    }
}
