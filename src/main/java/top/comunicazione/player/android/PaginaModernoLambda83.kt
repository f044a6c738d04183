/*
 * Ties three layer behaviours to one shared Animatable, chosen by classId. Branch 0 draws the
 * content only while progress is below 1. Branch 1 fades the layer in with progress. The last
 * branch stores a semantics value under AlfaRighe.
 */
package top.comunicazione.player.android

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.semantics.SemanticsConfiguration

internal class PaginaModernoLambda83(
    private val animazione: Animatable<Float, AnimationVector1D>?,
    private val classId: Int,
) : Function1<Any?, Any?> {

    override fun invoke(p0: Any?): Any? {
        when (classId) {
            0 -> {
                val scope = p0 as ContentDrawScope
                val progresso = animazione?.value ?: 0f
                val scala = scope
                // A null animation counts as 0, so the content is drawn; at progress 1 or more,
                // drawing is skipped.
                if (progresso < 1f) scala.drawContent()
                return kotlin.Unit
            }
            1 -> {
                val scope = p0 as GraphicsLayerScope
                // Unlike branch 0, this branch needs a non-null animation and throws here on null.
                val progresso = animazione!!.value
                scope.alpha = progresso
                // Offscreen while the layer is partly transparent, so the alpha applies to the
                // layer as a whole; Auto once it is fully opaque.
                scope.compositingStrategy = if (progresso < 1f) CompositingStrategy.Offscreen else CompositingStrategy.Auto
                return kotlin.Unit
            }
            else -> {
                val configurazione = p0 as SemanticsConfiguration
                configurazione[AlfaRighe] = PaginaModernoLambda12(animazione, 0)()
                return kotlin.Unit
            }
        }
    }
}
