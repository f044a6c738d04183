/*
 * Reads a Float from an optional Animatable. Variant 0 returns its complement, giving 1 when it is
 * absent; variant 1 returns the value or 1; any other variant requires it to be non-null.
 */
package top.comunicazione.player.android

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

class PaginaModernoLambda12(
    private val animatable: Animatable<Float, AnimationVector1D>?,
    private val variante: Int
) : kotlin.jvm.functions.Function0<kotlin.Float> {
    override fun invoke(): Float = when (variante) {
        0 -> 1f - (animatable?.value ?: 0f)
        1 -> animatable?.value ?: 1f
        2 -> animatable!!.value
        else -> animatable!!.value
    }
}
