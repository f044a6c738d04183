/*
 * Applies animation values to Compose drawing and semantics, one behaviour per value of name.
 * Cases 0, 2 and the default cast the argument to GraphicsLayerScope and set alpha, scale or
 * translation from the Animatable's current value. Cases 1 and 3 cast it to SemanticsConfiguration
 * and store the result of PaginaModernoLambda12 under FrazioneZoom. A wrong argument type throws
 * ClassCastException, and case 2 and the default throw if animatable is null.
 */
package top.comunicazione.player.android

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.semantics.SemanticsConfiguration

class GraficaLambda(
    val animatable: Animatable<Float, AnimationVector1D>?,
    val name: Int,
) : (Any?) -> Unit {
    override fun invoke(argomento: Any?) {
        when (name) {
            0 -> {
                val scope = argomento as GraphicsLayerScope
                // Senza animazione l'alpha è piena; altrimenti sale da 0 a 1 solo dopo il primo quarto
                val alpha = if (animatable == null) {
                    1.0f
                } else {
                    ((animatable.value - 0.25f) / 0.75f).coerceIn(0.0f, 1.0f)
                }
                // With value 0.625, alpha is (0.625 − 0.25) / 0.75 = 0.5; any value up to 0.25
                // gives 0.
                scope.alpha = alpha
                // ModulateAlpha is used only while the layer is translucent, and Auto once alpha
                // reaches 1.
                scope.compositingStrategy =
                    if (alpha < 1.0f) CompositingStrategy.ModulateAlpha else CompositingStrategy.Auto
            }
            1 -> {
                val configuration = argomento as SemanticsConfiguration
                configuration[FrazioneZoom] = PaginaModernoLambda12(animatable, 1)()
            }
            2 -> {
                val scope = argomento as GraphicsLayerScope
                val valore = animatable!!.value
                // Scale grows linearly with valore, from 1.0 at 0 to about 1.3 at 1; at 0.5 it is
                // about 1.15.
                val scala = 0.29999995f * valore + 1.0f
                scope.scaleX = scala
                scope.scaleY = scala
                // The pivot is the top-right corner, so that corner stays in place while the layer
                // scales.
                scope.transformOrigin = TransformOrigin(1.0f, 0.0f)
                scope.alpha = valore
                scope.compositingStrategy =
                    if (valore < 1.0f) CompositingStrategy.ModulateAlpha else CompositingStrategy.Auto
            }
            3 -> {
                val configuration = argomento as SemanticsConfiguration
                configuration[FrazioneZoom] = PaginaModernoLambda12(animatable, 3)()
            }
            else -> {
                val scope = argomento as GraphicsLayerScope
                // The animated value is used directly as the horizontal offset in pixels.
                scope.translationX = animatable!!.value
            }
        }
    }
}
