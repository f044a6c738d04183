/*
 * Publishes the same distance-based alpha as the graphics layer, under the LuceNumero semantics
 * key.
 */
package top.comunicazione.player.android

import androidx.compose.ui.semantics.SemanticsConfiguration
import kotlin.math.abs

class CaroselloSemanticaAlpha(
    private val index: Int,
    private val selected: () -> Number
) : (SemanticsConfiguration) -> Unit {
    override fun invoke(configuration: SemanticsConfiguration) {
        val key = LuceNumero
        val f = CaroselloTop10.RAGGIO_BACKDROP
        // This uses the same clamp as the layer alpha, so the value lies in 0 to 1; selected 4 at
        // index 4 gives 1.
        configuration.set(
            key,
            (1.0f - abs(selected().toFloat() - index)).coerceIn(0.0f, 1.0f)
        )
    }
}
