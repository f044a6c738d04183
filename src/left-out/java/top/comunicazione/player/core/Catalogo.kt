/*
 * Caches catalogue texts fetched through the injected api function in testi, keyed by section
 * version and, for channel lists, by category id. Reads go daCache, then testoDaCache, then
 * scaricaUnaVolta, so a key is fetched only when testi lacks it, and concurrent misses on one key
 * share a single fetch through inCorso. The rivalida methods fetch again and overwrite the stored
 * text regardless of what was there.
 */
package top.comunicazione.player.core

import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CompletableDeferred

class Catalogo(private val api: suspend (azione: String, categoria: String?) -> String) {

    // testi già scaricati, per chiave
    private val testi = ConcurrentHashMap<String, String>()

    // scaricamenti in corso, condivisi da chi chiede la stessa chiave
    private val inCorso = HashMap<String, CompletableDeferred<String>>()

    suspend fun categorie(s: Sezione): List<Any?> {
        val chiave = "categorie:${s.versione}"
        return daCache(chiave) { chiama(s.categorie, null) }
    }

    // "tutti" vuol dire nessun filtro di categoria
    suspend fun canali(s: Sezione, id: String): List<Any?> =
        daCache("canali:${s.versione}:$id") { chiama(s.titoli, if (id == "tutti") null else id) }

    suspend fun rivalidaCategorie(s: Sezione) {
        rivalidaChiave("categorie:${s.versione}") { chiama(s.categorie, null) }
    }

    suspend fun rivalidaCanali(s: Sezione, id: String) {
        rivalidaChiave("canali:${s.versione}:$id") { chiama(s.titoli, if (id == "tutti") null else id) }
    }

    suspend fun rivalidaChiave(chiave: String, scarica: suspend () -> String) {
        // Fetches without looking at testi or inCorso and replaces whatever text the key held.
        testi[chiave] = scarica()
    }

    @Throws(IOException::class)
    suspend fun scaricaUnaVolta(chiave: String, scarica: suspend () -> String): String {
        val nuovo = CompletableDeferred<String>()
        // Lookup and registration happen under one lock, so exactly one caller per key finds no
        // entry and becomes the downloader; the others get its deferred and await it.
        val esistente = synchronized(inCorso) {
            val giaAvviato = inCorso[chiave]
            if (giaAvviato == null) inCorso[chiave] = nuovo
            giaAvviato
        }
        if (esistente != null) return esistente.await()
        try {
            val testo = scarica()
            testi[chiave] = testo
            nuovo.complete(testo)
            return testo
        } catch (e: Throwable) {
            nuovo.completeExceptionally(e)
            throw e
        } finally {
            // Removing the entry lets a later miss start a new fetch after a failure; after a
            // success, reads through testoDaCache find the text in testi instead.
            synchronized(inCorso) { inCorso.remove(chiave) }
        }
    }

    /**
     * Whatever Xui yields as null becomes an empty list, so callers never get null.
     */
    private suspend fun daCache(chiave: String, scarica: suspend () -> String): List<Any?> =
        Xui.arr(Xui.parse(testoDaCache(chiave, scarica))) ?: emptyList()

    private suspend fun testoDaCache(chiave: String, scarica: suspend () -> String): String =
        testi[chiave] ?: scaricaUnaVolta(chiave, scarica)

    private suspend fun chiama(azione: String, categoria: String?): String =
        api(azione, categoria)

    companion object {
        data class Sezione(
            val titoli: String,
            val categorie: String,
            val versione: String,
        )
    }
}
