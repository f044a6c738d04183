/*
 * Derives an Int from the shared HomeStato on every call, so the result follows the state at call
 * time.
 */
package top.comunicazione.player.android

import top.comunicazione.player.core.HomeStato

class PaginaModernoLambda21(
    private val homeStato: HomeStato,
    private val variante: kotlin.Int
) : kotlin.jvm.functions.Function0<kotlin.Int> {
    override fun invoke(): Int = when (variante) {
        // Variants 0 to 2 turn the ultimoRipetuto flag into 1 or 0. In the ordinal case, riga 2
        // gives 3.
        0,
        1,
        2 -> if (homeStato.passi.ultimoRipetuto) 1 else 0
        // ordinali della zona: 1 e 3 danno 0, 6 la riga successiva, le altre -1
        else -> when (homeStato.zona.ordinal) {
            1 -> 0
            3 -> 0
            6 -> homeStato.riga + 1
            else -> -1
        }
    }
}
