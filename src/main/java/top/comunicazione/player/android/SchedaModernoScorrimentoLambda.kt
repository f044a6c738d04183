/*
 * Slides and fades a row layer. The alpha state moves the layer left and fades it out at the same
 * rate. When vertical scrolling is on, the position state pushes the layer down by the complement
 * of its value.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.GraphicsLayerScope

internal class SchedaModernoScorrimentoLambda(
    private val alfaScorrimento: State<Float>,
    private val larghezzaScorrimento: Float,
    private val posizioneY: State<Float>,
    private val altezzaScorrimento: Float,
    private val conScorrimentoVerticale: Boolean
) : (GraphicsLayerScope) -> Unit {
    override fun invoke(scope: GraphicsLayerScope) {
        val valore = (alfaScorrimento as State<Float>).value
        // A value of 1 shifts the layer a full larghezzaScorrimento to the left and makes it fully
        // transparent.
        val spostaX = -valore * larghezzaScorrimento

        val valYscala = (posizioneY as State<Float>).value
        // Clamping keeps the vertical shift between 0 and altezzaScorrimento. For example, 0.25
        // with a height of 200 gives 150, and 1.5 gives 0.
        val clampato = valYscala.coerceIn(0f, 1f)
        val complementare = 1f - clampato
        val spostaY = if (conScorrimentoVerticale) complementare * altezzaScorrimento else 0f

        val alfaRiga = 1f - valore

        with(scope) {
            translationX = spostaX
            translationY = spostaY
            alpha = alfaRiga
            compositingStrategy = CompositingStrategy.ModulateAlpha
        }
    }
}
