/*
 * Replays a Tsp call with the captured text, size, colour, style, modifier and two int parameters,
 * passing the current composer. Both kind branches are identical.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier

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
) : Function2<Any, Any, Any> {
    override fun invoke(p1: Any, p2: Any): Any {
        if (kind == 0) {
    val impl = p1 as ComposerImpl
    p2 as Int
    // Bit 1 is always forced on before the mask is adjusted; for example, a stored mask of 6
    // becomes 7 and a stored 7 stays 7.
    val changed = Updater.updateChangedFlags(this.changed or 1)
    Tsp(
        testo, dimensione, colore, stile, modifier, parametro,
        impl, changed, altroParametro
    )
} else {
    val impl = p1 as ComposerImpl
    p2 as Int
    val changed = Updater.updateChangedFlags(this.changed or 1)
    Tsp(
        testo, dimensione, colore, stile, modifier, parametro,
        impl, changed, altroParametro
    )
}
        return Unit
    }
}
