/*
 * Replays a Tsp call with the captured text, size, colour, style, modifier and two int parameters,
 * passing the current composer. Both kind branches are identical.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

class XxxLiveLambda8(
    private val testo: String,
    private val dimensione: Int,
    private val colore: Long,
    private val stile: Int,
    private val modifier: Modifier,
    private val parametro: Int,
    private val changed: Int,
    private val altroParametro: Int,
    private val kind: Int,
) {
    /** Ridisegna Tsp; colore è il valore impacchettato del Color. */
    @Composable
    operator fun invoke() {
    Tsp(
        testo, dimensione, Color(colore.toULong()), stile, modifier,
    )
    }
}
