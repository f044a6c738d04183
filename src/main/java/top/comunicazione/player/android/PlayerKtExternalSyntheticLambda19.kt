/*
 * Layout measure block that measures the single child with the incoming constraints and reports
 * exactly the child's size as its own. Placement is handed to the block built below, which
 * receives the factor, the state and the variant number 2.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Constraints

class PlayerKtExternalSyntheticLambda19(
    val factor: Float,
    val state: MutableState<Any?>
) : Function3<MeasureScope, Measurable, Constraints, MeasureResult> {
    override fun invoke(
        scope: MeasureScope,
        measurable: Measurable,
        constraints: Constraints
    ): MeasureResult {
        val placeable = measurable.measure(constraints)
        val width = placeable.width
        val height = placeable.height
        // This block runs later, when the layout is placed, not during measurement. As defined, it
        // places the child at (0, 0).
        val block = StileKtExternalSyntheticLambda10(
            placeable,
            factor,
            state,
            2
        )
        return scope.layout(
            width,
            height,
            emptyMap(),
            block
        )
    }
}

/** The placement of [PlayerKtExternalSyntheticLambda19]: the child at the origin. */
private fun StileKtExternalSyntheticLambda10(placeable: Placeable, factor: Float, state: MutableState<Any?>, variante: Int): Placeable.PlacementScope.() -> Unit =
    { placeable.place(0, 0) }
