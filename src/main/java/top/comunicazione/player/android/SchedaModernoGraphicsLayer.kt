/*
 * Applies a slide-and-fade transition to a graphics layer: entering content slides in
 * horizontally, and leaving content may slide vertically by exit progress. Alpha follows progress
 * unless opaque is set. State values are read inside invoke, so each progress change updates only
 * this layer block.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.GraphicsLayerScope
import kotlin.ranges.coerceIn

private class SchedaModernoGraphicsLayer(
    private val progress: State<Float>,
    private val entering: Boolean,
    private val slideDistanceX: Float,
    private val exitProgress: State<Float>,
    private val slideDistanceY: Float,
    private val slideOnExit: Boolean,
    private val opaque: Boolean
) : (GraphicsLayerScope) -> Unit {
    override fun invoke(scope: GraphicsLayerScope) {
        val current = progress.value
        scope.translationX = if (entering) {
            // With progress 0.25 and slideDistanceX 100, the offset is 75, reaching zero at full
            // progress.
            slideDistanceX * (1f - current)
        } else {
            0f
        }
        scope.translationY = if (!entering) {
            // The exit progress is read whenever not entering, so the layer keeps observing it
            val exit = exitProgress.value
            if (slideOnExit) {
                slideDistanceY * (1f - exit.coerceIn(0f, 1f))
            } else {
                0f
            }
        } else {
            0f
        }
        scope.alpha = if (opaque) 1f else current
        scope.compositingStrategy = CompositingStrategy.ModulateAlpha
    }
}
