/*
 * Sets a carousel item's layer alpha from its distance to the fractional selected position.
 */
package top.comunicazione.player.android

import androidx.compose.ui.graphics.GraphicsLayerScope
import kotlin.math.abs

class CaroselloAlphaGrafica(
    private val index: Int,
    private val selected: () -> Number
) : (GraphicsLayerScope) -> Unit {
    override fun invoke(scope: GraphicsLayerScope) {
        val f = CaroselloTop10.RAGGIO_BACKDROP
        // Selected 2.4 at index 3 gives alpha 0.4; one or more positions away gives 0.
        scope.alpha = (1.0f - abs(selected().toFloat() - index)).coerceIn(0.0f, 1.0f)
    }
}
