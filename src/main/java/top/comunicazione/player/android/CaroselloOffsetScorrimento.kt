/*
 * Computes a pixel offset for a carousel item that slides horizontally with the selected position,
 * with both axes shifted by the given xEnd.
 */
package top.comunicazione.player.android

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import kotlin.math.roundToInt

class CaroselloOffsetScorrimento(
    private val xStart: Float,
    private val xEnd: Float,
    private val scale: Float,
    private val index: Int,
    private val selected: () -> Number,
    private val yOffset: Float
) : (Density) -> IntOffset {
    override fun invoke(density: Density): IntOffset {
        // Items after the selection sit to the right: index 3, selected 2.5 and scale 100 give 50,
        // plus xStart minus xEnd.
        val x = ((index - selected().toFloat()) * scale + (xStart - xEnd)).roundToInt()
        // y does not read the selected position, so it stays fixed while the carousel scrolls.
        val y = (yOffset - xEnd).roundToInt()
        return IntOffset(x, y)
    }
}
