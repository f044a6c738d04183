package top.comunicazione.player.android

import androidx.compose.ui.semantics.SemanticsConfiguration
import top.comunicazione.player.core.Titolo

/** Varianti 1 e 2: confronta l'id di un titolo con quello catturato; le altre marcano la cella con l'id. */
class PaginaVodLambda51(
    private val titolo: Titolo,
    private val variante: Int,
) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        when (variante) {
            // Variants 1 and 2 act as a predicate: they return true when the argument's id equals
            // the captured title's id.
            1, 2 -> {
                return (p1 as Titolo).id == titolo.id
            }
            else -> {
            val configurazione: SemanticsConfiguration = p1 as SemanticsConfiguration
            // Every other variant tags the semantics configuration with the title id under the
            // IdCella key.
            configurazione.set<String>(IdCella, titolo.id)
            return Unit
            }
        }
    }
}
