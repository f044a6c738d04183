/*
 * Handles picking one variant of a Diretta.Scelta. It clears sceltaAperta and then calls
 * apriVariante with the two states cast to their expected types and the variant's position in
 * scelta.varianti; both name branches do the same.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import top.comunicazione.player.core.Categoria
import top.comunicazione.player.core.Diretta

class VarianteLambda(
    val scelta: Diretta.Scelta,
    val sceltaAperta: MutableState<Diretta.Scelta?>,
    val app: Applicazione,
    val primoStato: MutableState<*>,
    val secondoStato: MutableState<*>,
    val name: Int,
) : Function1<Diretta.Variante, Unit> {
    override fun invoke(variante: Diretta.Variante) {
        if (name != 0) {
            sceltaAperta.value = null
            // indexOf gives the first equal entry, or -1 if the variant is not in scelta.varianti.
            apriVariante(app, primoStato as MutableState<Set<String>?>, secondoStato as MutableState<List<Categoria>?>, scelta, scelta.varianti.indexOf(variante))
            return
        }
        // Chiude la scelta aperta prima di aprire la variante
        sceltaAperta.value = null
        apriVariante(app, primoStato as MutableState<Set<String>?>, secondoStato as MutableState<List<Categoria>?>, scelta, scelta.varianti.indexOf(variante))
    }
}
