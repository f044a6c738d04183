/*
 * Acts as one callable whose behaviour is picked by classId. For 1 it turns a list index into the
 * chiave of that Avatar.Voce. For any other id it sets the layer's alpha from a Float state: 0
 * fades out as the value grows, and the rest fade in.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.GraphicsLayerScope

internal class SchedaModernoAlfaLambda(
    private val classId: Int,
    private val stato: State<*>
) : (Any?) -> Any? {
    override fun invoke(argomento: Any?): Any? = when (classId) {
        0 -> {
            val scope = argomento as GraphicsLayerScope
            val valore = (stato as State<Float>).value
            with(scope) {
                // A state of 0.3 gives alpha 0.7, so the layer reaches full transparency when the
                // value reaches 1.
                alpha = 1f - valore
                compositingStrategy = CompositingStrategy.ModulateAlpha
            }
        }

        1 -> {
            // Indexing the list throws if the index is outside the current list.
            val indice = (argomento as Int)
            (stato as State<List<Avatar.Voce>>).value[indice].chiave
        }

        else -> {
            val scope = argomento as GraphicsLayerScope
            val valore = (stato as State<Float>).value
            with(scope) {
                alpha = valore
                compositingStrategy = CompositingStrategy.ModulateAlpha
            }
        }
    }
}
