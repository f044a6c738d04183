/*
 * Picks at most one category to load from a pair of first and last visible row indexes. It tries
 * elenco.dopoDi at each category boundary inside the visible rows, then tries dopoDi when the last
 * visible row nears its category's end, then primaDi when the first row nears its category's
 * start. The first non-null result goes to guidaTelefonoCarica.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import top.comunicazione.player.core.Categoria
import top.comunicazione.player.core.GuidaElenco

class XxxFilmCambioCategoria(
    private val elenco: GuidaElenco,
    private val list: ArrayList<GuidaElenco.Riga>,
    private val applicazione: Applicazione,
    private val scope: CoroutineScope,
    private val state: MutableState<Boolean>,
) : FlowCollector<Pair<Int, Int>> {
    override suspend fun emit(value: Pair<Int, Int>) {
        val (elemento, ultimoVisibile) = value
        var dettaglioProssimaCategoria: Categoria? = null
        if (list.isNotEmpty() && elemento >= 0) {
            // Clamping keeps every index in bounds, and an empty list or a negative first index
            // skips the search entirely.
            val ultimo = ultimoVisibile.coerceIn(0, list.size - 1)
            val idUltimo = list[ultimo].categoria.id
            var riga = elemento.coerceIn(0, ultimo)
            while (true) {
                if (riga >= ultimo) {
                    // l'ultima riga visibile e' a ridosso della fine della sua categoria: carica la successiva
                    val fine = list.indexOfLast { it.categoria.id == idUltimo } - 1
                    // Example: with categories A,A,B,B,B and last visible row 3, fine is 4 - 1 =
                    // 3, so dopoDi(B) is asked.
                    if (ultimo >= fine) {
                        dettaglioProssimaCategoria = elenco.dopoDi(idUltimo)
                    }
                    if (dettaglioProssimaCategoria == null) {
                        // la prima riga visibile e' a ridosso dell'inizio della sua categoria: carica la precedente
                        val primo = elemento.coerceIn(0, list.size - 1)
                        val idPrimo = list[primo].categoria.id
                        val fine2 = list.indexOfFirst { it.categoria.id == idPrimo } + 1
                        // If a category starts at index 2, fine2 is 3, so a first visible row of 2
                        // or 3 asks primaDi.
                        if (primo <= fine2) {
                            dettaglioProssimaCategoria = elenco.primaDi(idPrimo)
                        }
                    }
                    break
                }
                val idRiga = list[riga].categoria.id
                // The loop reaches here only while riga is below ultimo, so after the increment
                // riga is at most ultimo and still a valid index.
                riga++
                if (idRiga != list[riga].categoria.id) {
                    dettaglioProssimaCategoria = elenco.dopoDi(idRiga)
                    if (dettaglioProssimaCategoria != null) {
                        break
                    }
                }
            }
        }
        val categoria: Categoria = dettaglioProssimaCategoria ?: return
        guidaTelefonoCarica(elenco, applicazione, scope, state, categoria.id)
    }
}
