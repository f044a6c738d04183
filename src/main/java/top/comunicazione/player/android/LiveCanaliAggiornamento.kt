package top.comunicazione.player.android

import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import top.comunicazione.player.core.Canale
import top.comunicazione.player.core.LiveStato

/** Rivalida in secondo piano i canali della categoria [id] e aggiorna la cache; se la categoria è quella
 *  attiva e la lista è cambiata, la sostituisce tenendo la selezione sul canale di prima se c'è ancora,
 *  altrimenti sull'indice di prima limitato alla fine della nuova lista. */
internal class LiveCanaliAggiornamento(
    private val cache : ConcurrentHashMap<String, List<Canale>>,
    private val id: String,
    private val stato: LiveStato,
    private val applicazione: Applicazione,
) {
    suspend operator fun invoke() {
        val id = id
        val dati = withContext(Dispatchers.IO) { LiveCanaliRivalida(applicazione, id)() }
            // A null result returns before the cache or state is touched. A non-null non-list
            // would throw ClassCastException.
            @Suppress("UNCHECKED_CAST")
            val raw = dati as List<Any?>? ?: return
            val lista = raw.mapNotNull { it as? Map<String, Any?> }.map { applicazione.canaleDa(it) }
            // An empty result evicts the entry rather than caching an empty list.
            if (lista.isEmpty()) cache.remove(id) else cache[id] = lista
            val ordinato = stato.ordina(lista)
            // non si rimetta lo stato di colpo a 0: se il canale era scorso, resta dov'era
            if (stato.categoriaAttiva != id || ordinato == stato.lista) return
            if (stato.lista.isEmpty()) {
                // prima volta che la categoria si popola
                if (ordinato.isNotEmpty()) {
                    stato.lista = ordinato
                    stato.indiceLista = 0
                }
                return
            }
            // Take the selected stream and index before the list is replaced.
            val chiave = stato.lista.getOrNull(stato.indiceLista)?.streamId
            val indiceAntico = stato.indiceLista
            stato.lista = ordinato
            // Example: old index 7, stream gone, new list of 5 gives index 4. An empty new list
            // gives 0.
            stato.indiceLista = ordinato.indexOfFirst { it.streamId == chiave }.takeIf { it >= 0 }
                ?: (ordinato.lastIndex.takeIf { it >= 0 } ?: 0).let { if (indiceAntico > it) it else indiceAntico }
            // lista rimasta vuota: si torna alle categorie
            if (ordinato.isEmpty() && stato.zona == LiveStato.Zona.LISTA) stato.zona = LiveStato.Zona.CATEGORIE
    }
}
