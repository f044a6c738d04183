/*
 * Fades and slides a graphics layer as the animation's progress changes: progress 0.5 with fattore
 * 40 shifts the layer by 5 and sets alpha to 0.5.
 */
package top.comunicazione.player.android

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.GraphicsLayerScope

internal class PaginaModernoLambda82(
    private val animazione: Animatable<Float, AnimationVector1D>?,
    private val fattore: Float,
) : Function1<Any?, Any?> {

    override fun invoke(p0: Any?): Any? {
        val scope = p0 as GraphicsLayerScope
        // With no animation, progress is 0, so there is no shift and the layer stays fully opaque.
        val progresso = animazione?.value ?: 0f
        scope.translationY = (0.25f * fattore) * progresso
        scope.alpha = 1f - progresso
        scope.compositingStrategy = CompositingStrategy.ModulateAlpha
        return kotlin.Unit
    }
}
