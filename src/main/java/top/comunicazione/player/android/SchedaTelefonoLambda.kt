/*
 * One function object serves two Compose callbacks, choosing its job by tipo and casting both the
 * receiver and the captured value to match.
 */
package top.comunicazione.player.android

import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.semantics.SemanticsConfiguration
import java.util.Locale
import top.comunicazione.player.core.QuadriScheda

// tipo 0: semantica del quadro della scheda; altrimenti: livello grafico della scheda superiore
private class SchedaTelefonoLambda(
    @JvmField val catturato: Any,
    @JvmField val valore: Float,
    @JvmField val tipo: Int,
) : (Any) -> Unit {
    override fun invoke(ricevente: Any) {
        when (tipo) {
            0 -> {
                // The label joins the quadro name with valore at two decimals in Italian format,
                // so 0.5 reads as "INFERIORE 0,50".
                val configuration = ricevente as SemanticsConfiguration
                configuration.set(
                    QuadroScheda,
                    "${(catturato as QuadriScheda).quadro.name} ${String.format(Locale.ITALY, "%.2f", valore)}",
                )
            }
            else -> {
                val scope = ricevente as GraphicsLayerScope
                // With righe at 0 the layer is opaque and unshifted. At righe 1, a valore of 100
                // gives translationY 25 and alpha 0.
                val righe = (catturato as SchedaSopraAnimazione).righe.value.toFloat()
                scope.translationY = valore * 0.25f * righe
                scope.alpha = 1f - righe
                scope.compositingStrategy = CompositingStrategy.ModulateAlpha
            }
        }
    }
}
