/*
 * Calling an instance calls funzione exactly once and discards its result. caso is stored, but no
 * branch behaves differently, so it only tells instances apart.
 */
package top.comunicazione.player.android

/** Inoltra la chiamata a [funzione], qualunque sia il [caso]. */
class FocusUiKtLambda14(val caso: Int, val funzione: Function0<*>) : () -> Unit {
    override fun invoke() { when (caso) {
        0 -> { funzione.invoke() }
        1 -> { funzione.invoke() }
        2 -> { funzione.invoke() }
        3 -> { funzione.invoke() }
        4 -> { funzione.invoke() }
        5 -> { funzione.invoke() }
        6 -> { funzione.invoke() }
        7 -> { funzione.invoke() }
        8 -> { funzione.invoke() }
        9 -> { funzione.invoke() }
        else -> { funzione.invoke() }
    } }
}
