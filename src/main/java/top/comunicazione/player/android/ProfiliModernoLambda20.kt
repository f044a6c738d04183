/*
 * Paints a backdrop for the given draw area: a FONDO base, then a radial glow whose centre and
 * radius scale with the area's size.
 */
package top.comunicazione.player.android

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope

internal class ProfiliModernoLambda20(private val colore: Color, private val inverso: Boolean) :
    Function1<DrawScope, Unit> {
    override fun invoke(p1: DrawScope) {
        val scope = p1
        // Plain background first, then a radial glow of the accent colour whose centre depends on inverso.
        scope.drawRect(color = FONDO)
        val accento = colore
        // For a 1000×600 area the centre is (300, 432), or (780, 300) when inverso is set, and the
        // radius is 550 either way, because it follows the width alone.
        scope.drawRect(
            brush =
            Brush.radialGradient(
                colors =
                listOf(
                    accento,
                    accento.copy(alpha = 0.55f),
                    FONDO,
                ),
                center =
                Offset(
                    scope.size.width * if (inverso) 0.78f else 0.30f,
                    scope.size.height * if (inverso) 0.50f else 0.72f,
                ),
                radius = scope.size.width * 0.55f,
            ),
        )
    }
}
