/*
 * Layout modifier node that measures its child unchanged and places it at the origin with the
 * z-index held in z; the element sets z and triggers re-placement when it changes.
 */
package top.comunicazione.player.android

import androidx.compose.ui.Modifier
import androidx.compose.ui.node.LayoutModifierNode
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.layout.Measurable

class ZIndexFuocoNodo : Modifier.Node(), LayoutModifierNode {
    var z: Float = 0f

    /**
     * Turned off so an update with an unchanged z causes no relayout.
     */
    override val shouldAutoInvalidate: Boolean get() = false

    override fun MeasureScope.measure(
        measurable: Measurable,
        constraints: Constraints,
    ): MeasureResult {
        val placeable = measurable.measure(constraints)
        // Keeps the measured size and only applies the stored z-index when placing.
        return layout(placeable.width, placeable.height) {
            placeable.place(0, 0, zIndex = z)
        }
    }
}
