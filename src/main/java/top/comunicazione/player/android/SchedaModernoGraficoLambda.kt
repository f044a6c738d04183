/*
 * Computes the scale, alpha, pivot and translation of a row layer each time the graphics layer is
 * drawn, driven by the alpha animation value t. It first measures the image height that the
 * current bitmap would have at the layer's width. It then takes a target height and uses the ratio
 * of the two as the zoom scale. Scale is blended from that ratio up to 1 as t grows. Translation
 * is applied only when sopra is set and both sopraAttivo and zoom are on.
 */
package top.comunicazione.player.android

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.TransformOrigin

internal class SchedaModernoGraficoLambda(
    private val animazioneAlfa: Animatable<Float, AnimationVector1D>,
    private val rigoAttuale: FotogrammaRigo?,
    private val rigoPrecedente: FotogrammaRigo?,
    private val zoomAttivo: Boolean,
    private val rettangolo: androidx.compose.ui.geometry.Rect?,
    private val sopra: SchedaSopra?,
    private val sopraAttivo: Boolean,
    private val bordoDestro: Float,
    private val animazioneFallback: Animatable<Float, AnimationVector1D>,
    private val mostraRighe: MutableState<Boolean>,
    private val inAnimazione: MutableState<Boolean>,
    private val offset: MutableState<Offset>,
) : Function1<GraphicsLayerScope, Unit> {
    override fun invoke(scope: GraphicsLayerScope) {
        val t = animazioneAlfa.value
        val attuale = rigoAttuale?.bitmap

        val bitmapLarghezza = attuale?.width ?: 0
        val bitmapAltezza = attuale?.height ?: 0
        val schermoAltezza = scope.size.height
        // Width divided by the bitmap's aspect ratio gives the fitted height, capped at the layer
        // height. For example, a width of 1600 and a 1920x1080 bitmap give 900. A missing or
        // zero-sized bitmap falls back to a 16:9 ratio.
        val immagineLarghezza = (scope.size.width / (if (bitmapLarghezza > 0 && bitmapAltezza > 0) bitmapLarghezza.toFloat() / bitmapAltezza else (16f / 9f))).let { larghezza ->
            if (larghezza > schermoAltezza) schermoAltezza else larghezza
        }

        // Con righe visibili e ferme, senza fotogramma precedente e con zoom, l'altezza d'arrivo
        // è quella del fotogramma attuale adattato al rettangolo.
        val targetAltezza = if (mostraRighe.value && !inAnimazione.value && rigoPrecedente?.bitmap == null && attuale != null && zoomAttivo) {
            val bitmapLarghezza = attuale.width
            val bitmapAltezza = attuale.height
            // In this branch zoom is on, and rettangolo must not be null or this line throws.
            val schermoAltezza = rettangolo!!.height
            val immagineLarghezza = (scope.size.width / (if (bitmapLarghezza > 0 && bitmapAltezza > 0) bitmapLarghezza.toFloat() / bitmapAltezza else (16f / 9f))).let { larghezza ->
                if (larghezza > schermoAltezza) schermoAltezza else larghezza
            }
            immagineLarghezza
        } else {
            rettangolo?.height ?: 0f
        }

        val zoomAltezza = if (zoomAttivo) {
            // For example, a target of 450 over a fitted height of 900 gives a scale of 0.5.
            val zoomScala = targetAltezza / immagineLarghezza
            zoomScala
        } else 1f

        with(scope) {
            val rigoScala = if (sopra != null) {
                // Scale runs from zoomAltezza at t=0 to 1 at t=1. When sopra is null, the scale is
                // simply t.
                if (sopraAttivo) (1f - zoomAltezza) * t + zoomAltezza else 1f
            } else {
                t
            }
            scaleX = rigoScala
            scaleY = rigoScala
            // The pivot is the top-right corner, so scaling shrinks the layer toward that corner.
            transformOrigin = TransformOrigin(pivotFractionX = 1f, pivotFractionY = 0f)

            if (sopra != null) {
                alpha = if (sopraAttivo && zoomAttivo) 1f else t
            } else {
                alpha = if (!sopraAttivo) animazioneFallback.value else 1f
            }
        }

        if (sopra != null && sopraAttivo && zoomAttivo) {
            // At t=0 the layer is shifted by the gap between rettangolo's right edge and
            // bordoDestro, and between rettangolo's top and offset's y. Both shifts shrink
            // linearly to zero at t=1.
            val spostaXscala = (1f - t) * (rettangolo!!.right - bordoDestro)
            val spostaYscala = (1f - t) * (rettangolo.top - offset.value.y)
            val spostaX = spostaXscala
            val spostaY = spostaYscala
            with(scope) {
                translationX = spostaX
                translationY = spostaY
            }
        }

        // Compositing strategy
        with(scope) {
            // Reads back the alpha set above. Any translucency selects offscreen compositing,
            // while a fully opaque layer uses Auto.
            compositingStrategy = if (alpha < 1f) androidx.compose.ui.graphics.CompositingStrategy.Offscreen else androidx.compose.ui.graphics.CompositingStrategy.Auto
        }
    }
}
