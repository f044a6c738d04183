package top.comunicazione.player.android

import androidx.compose.ui.graphics.GraphicsLayerScope

/** Applica la scala al layer grafico solo quando è attiva. */
private class ScalaGrafica(
    private val scala: Float,
    private val attiva: Boolean,
) : (GraphicsLayerScope) -> Unit {
    override fun invoke(scope: GraphicsLayerScope) {
        // When inactive, 1f keeps the layer at natural size on both axes.
        val valore = if (attiva) scala else 1f
        scope.scaleX = valore
        scope.scaleY = valore
    }
}
