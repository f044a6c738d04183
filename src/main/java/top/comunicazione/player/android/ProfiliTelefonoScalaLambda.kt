/*
 * Turns the indexed voce's distance from the list centre into a scale from 1 down to 0.72, and
 * either writes it to a graphics layer or stores it under ScalaProfilo in the semantics, depending
 * on classId.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.semantics.SemanticsConfiguration
import kotlin.math.absoluteValue

// Scala 1.0 al centro → 0.72 ai bordi: classId 0 la applica al layer grafico,
// altrimenti la espone nella semantica.
class ProfiliTelefonoScalaLambda(
    private val st: LazyListState,
    private val index: Int,
    private val classId: Int,
    ) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (classId) {
            0 -> {
                (value as GraphicsLayerScope).let {
                    // A voce that is not visible counts as distance 1, and the distance is clamped
                    // to 1, so the scale never drops below 0.72.
                    val di = (distanzaDalCentro(st, index) ?: 1f).absoluteValue.coerceAtMost(1f)
                    // Linear: di 0.5 gives 1 - 0.28 * 0.5 = 0.86.
                    val s = 1f - (1f - 0.72f) * di
                    // Scaling about the top centre keeps the top edge fixed and shrinks the voce
                    // toward it.
                    it.scaleX = s; it.scaleY = s; it.transformOrigin = TransformOrigin(0.5f, 0f)
                }
            }
            else -> {
                (value as SemanticsConfiguration).apply {
                    this[ScalaProfilo] =
                        1f - (1f - 0.72f) * (distanzaDalCentro(st, index) ?: 1f).absoluteValue.coerceAtMost(
                            1f
                        )
                }
            }
        }

    }
}
