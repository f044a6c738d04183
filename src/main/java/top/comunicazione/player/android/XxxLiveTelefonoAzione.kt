/*
 * Binds a channel callback to one channel as an action with no arguments. Every kind calls
 * suCanale with the captured channel and returns Unit, so kind has no effect on the result.
 */
package top.comunicazione.player.android

import top.comunicazione.player.core.Canale

class XxxLiveTelefonoAzione(
    private val suCanale: Function1<Any, Any>,
    private val canale: Canale,
    private val kind: Int,
) : Function0<Any> {
    override fun invoke(): Any =
        if (kind == 0) {
            suCanale.invoke(canale)
            Unit
        } else if (kind == 1) {
    suCanale.invoke(canale)
    Unit
} else if (kind == 2) {
    suCanale.invoke(canale)
    Unit
} else if (kind == 3) {
    suCanale.invoke(canale)
    Unit
} else {
    suCanale.invoke(canale)
    Unit
}
}
