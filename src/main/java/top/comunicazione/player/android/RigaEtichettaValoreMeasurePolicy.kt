/*
 * Lays out a label (measurables[0]) and a value (measurables[1]) on one row separated by spazio
 * dp, or stacks them when the row would overflow a bounded width. Intrinsic widths are read first
 * to choose between the two layouts. Fewer than two children make the indexing throw, and any
 * extra children are ignored.
 */
package top.comunicazione.player.android

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import kotlin.math.max

class RigaEtichettaValoreMeasurePolicy(
    val spazio: Float,
    val interlinea: Float,
) : MeasurePolicy {
    override fun MeasureScope.measure(measurables: List<Measurable>, constraints: Constraints): MeasureResult {
        val etichetta = measurables[0]
        val valore = measurables[1]
        val spazioPx = spazio.dp.roundToPx()
        val larghezzaEtichetta = etichetta.maxIntrinsicWidth(Int.MAX_VALUE)
        val larghezzaValore = valore.maxIntrinsicWidth(Int.MAX_VALUE)
        // Example: with a maxWidth of 300, a label of 200, a gap of 16 and a value of 120, the row
        // needs 336, so the children are stacked.
        if (constraints.hasBoundedWidth && larghezzaEtichetta + spazioPx + larghezzaValore > constraints.maxWidth) {
            // Not enough room on one line: label above, value below
            val maxWidth = constraints.maxWidth
            val primo = etichetta.measure(Constraints(maxWidth = maxWidth))
            val secondo = valore.measure(Constraints(maxWidth = maxWidth))
            // i is the value's top edge: the label's height plus the interlinea gap.
            val i = interlinea.dp.roundToPx() + primo.height
            return layout(
                maxWidth,
                (secondo.height + i).coerceIn(constraints.minHeight, constraints.maxHeight),
                emptyMap(),
            ) {
                primo.place(0, 0)
                secondo.place(0, i)
            }
        }
        // With an unbounded width, the row is made exactly wide enough for both children and the
        // gap.
        val maxWidth = if (constraints.hasBoundedWidth) constraints.maxWidth
        else larghezzaEtichetta + spazioPx + larghezzaValore
        // The value gets its full intrinsic width first, and the label takes whatever is left,
        // clamped at zero; with a maxWidth of 400, a gap of 16 and a value of 120, the label may
        // use up to 264.
        val secondo = valore.measure(Constraints(maxWidth = larghezzaValore))
        val primo = etichetta.measure(Constraints(maxWidth = (maxWidth - spazioPx - secondo.width).coerceAtLeast(0)))
        // The row is as tall as the taller child, kept within the incoming height limits.
        val altezza = max(primo.height, secondo.height).coerceIn(constraints.minHeight, constraints.maxHeight)
        return layout(
            maxWidth,
            altezza,
            emptyMap(),
            RigaEtichettaValorePlacementLambda(primo, altezza, secondo, maxWidth),
        )
    }
}
