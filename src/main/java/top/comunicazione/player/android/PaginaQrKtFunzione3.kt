package top.comunicazione.player.android

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import kotlin.math.min

/**
 * Variante 0: layout quadrato col lato pari al minore tra larghezza e altezza massime.
 * Altre varianti: callback vuota che ignora registrazione, canale e testo.
 */
public class PaginaQrKtFunzione3(public val variante: Int) : Function3<Any?, Any?, Any?, Any?> {

    override fun invoke(primo: Any?, secondo: Any?, terzo: Any?): Any? {
        when (variante) {
            0 -> {
                val scope = primo as MeasureScope
                val misurabile = secondo as Measurable
                val vincoli = terzo as Constraints
                // Negative bounds clamp to zero. For example, max 300×500 gives a 300×300 square,
                // and an unbounded height leaves the width to decide.
                val lato = min(vincoli.maxWidth, vincoli.maxHeight).coerceAtLeast(0)
                // The child is forced to exactly lato by lato, whatever size it would prefer.
                val placeable = misurabile.measure(Constraints.fixed(lato, lato))
                return scope.layout(lato, lato) { placeable.place(0, 0) }
            }
            else -> return Unit
        }
    }
}
