/*
 * Caches genre rows and genre library pages under a catalog version, fetching them through the
 * injected network function and keeping the version in the key-value store. pagina first checks
 * its page cache, then gets rows from righe, which serializes fetches per key with a Mutex and
 * calls righeDallaRete on a miss. The rows' filtro then feeds leggi for the page request. When
 * fetched rows carry a new version, aggiornaVersione drops every cached row and page tagged with
 * another version.
 */
package top.comunicazione.player.core

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.compose.runtime.setValue
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.concurrent.CancellationException

/**
 * Stato condiviso del modulo Generi: versione del catalogo, cache delle righe e pagine
 * generi.
 */
class GeneriStato(
    private val memoria: KeyValueStore,
    private val identita: () -> Identita?,
    private val rete: suspend (String, String, String?) -> Risposta,
) {
    /**
     * When identita returns null, righeDallaRete and pagina return null without sending any
     * request.
     */
    data class Identita(val did: String, val u: String?, val p: Int?)

    /** Versione catalogo a cui appartengono righe/pagine in memoria. */
    var versione: String? by mutableStateOf<String?>(memoria.get("generi_v"), neverEqualPolicy())

    /** Righe libreria strette per base + set di generi, cache condivisa tra navigazioni. */
    internal val righe = HashMap<String, GeneriTmdb.Righe>()

    /**
     * Pagine generi già caricate, per base + tipo + pagina + limit + ricerca + ordine + set generi.
     */
    private val pagine = object : LinkedHashMap<String, GeneriTmdb.Pagina>(16, 0.75f, true) {
        /**
         * The third constructor argument makes the map access-ordered, so the eldest entry is the
         * one read least recently. Inserting the 41st entry evicts it, which keeps the cache at 40
         * entries.
         */
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, GeneriTmdb.Pagina>?) = size > 40
    }

    /** Una cache di pagine ad accesso: oltre 40 voci esce la meno letta di recente. */
    fun <T> pagine(): LinkedHashMap<String, T> = object : LinkedHashMap<String, T>(16, 0.75f, true) {
        // Each call builds a new, empty map that shares no entries with the private pagine field.
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, T>?) = size > 40
    }

    /** Serializza le richieste delle righe per set di generi. */
    private val postInCorso = HashMap<String, Mutex>()

    /**
     * Null, blank or unchanged versions are ignored. Example: if versione is "a" and v is "b",
     * rows and pages tagged "a" are removed and those tagged "b" stay.
     */
    fun aggiornaVersione(v: String?) {
        if (v.isNullOrBlank() || v == versione) return
        versione = v
        memoria.set("generi_v", v)
        // Each map is pruned under the same lock its readers take. The two locks are taken one
        // after the other, never nested.
        synchronized(righe) { righe.entries.removeAll { (_, x) -> x.v != v } }
        synchronized(pagine) { pagine.entries.removeAll { (_, x) -> x.v != v } }
    }

    /**
     * When no version is known, or the entry's v is empty, any entry is accepted. Example: with
     * versione "7", "7" and "" are valid and "6" is not.
     */
    fun valida(v: String): Boolean {
        val corrente = versione
        return corrente == null || v == corrente || v.isEmpty()
    }

    /**
     * extra is appended verbatim, so it must already be encoded query text such as "&ordine=...".
     */
    suspend fun leggi(
        base: String,
        tipo: String,
        did: String,
        d: String,
        pageNo: Int,
        limit: Int,
        q: String?,
        extra: String,
    ): Risposta = rete(
        ContentUtils.percorsoPagina(base, tipo, did, d, pageNo, limit, q) + extra,
        "GET",
        null,
    )

    suspend fun righe(base: String, generi: List<String>): GeneriTmdb.Righe? {
        if (generi.isEmpty()) return null
        val chiave = chiaveRighe(base, generi)
        // The return inside let exits righe directly with the cached rows.
        synchronized(righe) { righe[chiave] }?.let { cached -> if (valida(cached.v)) return cached }

        val mutex = synchronized(postInCorso) { postInCorso.getOrPut(chiave) { Mutex() } }
        // The cache is checked again inside the lock. A caller that waited here then reuses rows
        // stored by the fetch that held the lock, instead of sending its own POST.
        mutex.withLock {
            synchronized(righe) { righe[chiave] }
                ?.takeIf { valida(it.v) }
                ?.let { return it }

            return righeDallaRete(chiave, base, generi)
        }
    }

    suspend fun righeDallaRete(chiave: String, base: String, generi: List<String>): GeneriTmdb.Righe? {
        val id = identita() ?: return null
        // Returns null on a non-ok status, an unparsable body or any other exception. Cancellation
        // is rethrown so that it still reaches the coroutine.
        try {
            val risposta = rete(
                ContentUtils.percorsoRighe(base),
                "POST",
                ContentUtils.corpoRighe(id.did, id.u, id.p, generi),
            )
            if (!risposta.ok) return null
            val parsed = ContentUtils.leggiRighe(risposta.body) ?: return null
            // The rows are stored before aggiornaVersione runs. Because their v equals the new
            // version, the pruning keeps them.
            synchronized(righe) { righe[chiave] = parsed }
            if (parsed.v.isNotBlank()) aggiornaVersione(parsed.v)
            return parsed
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            return null
        }
    }

    internal companion object {
        /**
         * The key ignores genre order and duplicates. Example: base "b" with generi
         * ["28","12","28"] gives "b|12,28".
         */
        fun chiaveRighe(base: String, generi: List<String>) =
            "$base|${generi.distinct().sorted().joinToString(",")}"
    }

    /**
     * Una pagina di una libreria generi, con gestione automatica del 410. La cache delle pagine
     * è disattivata per i tipi indicati da [RigheIntere.senzaMemoria].
     */
    suspend fun pagina(
        base: String,
        tipo: String,
        generi: List<String>,
        pageNo: Int = 1,
        limit: Int = 50,
        q: String? = null,
        ordine: String? = null,
    ): GeneriTmdb.Pagina? {
        // A null q or ordine becomes an empty string, so null and "" share one cache entry.
        val cacheKey = "$base|$tipo|$pageNo|$limit|${q ?: ""}|${ordine ?: ""}|${generi.distinct().sorted().joinToString(",")}"
        val memorizza = !RigheIntere.senzaMemoria(tipo)
        if (memorizza) {
            val cacheHit = synchronized(pagine) { pagine[cacheKey] }
            if (cacheHit != null && valida(cacheHit.v)) return cacheHit
        }

        val id = identita() ?: return null
        // When parametri returns null, no request is made. ordine is URL-encoded before it is
        // appended.
        val extra = (RigheIntere.parametri(tipo, id.u, id.p) ?: return null) + (ordine?.let { "&ordine=" + Xui.encodeURIComponent(it) } ?: "")

        var righeVirtuali = righe(base, generi) ?: return null
        return try {
            // Se il cloud risponde 410 le righe vengono richieste di nuovo una sola volta.
            var risposta = leggi(base, tipo, id.did, righeVirtuali.filtro, pageNo, limit, q, extra)
            if (risposta.status == 410) {
                // The rows entry is evicted, so righe must fetch fresh rows. A second 410 is not
                // retried and ends in null.
                synchronized(righe) { righe.remove(chiaveRighe(base, generi)) }
                righeVirtuali = righe(base, generi) ?: return null
                risposta = leggi(base, tipo, id.did, righeVirtuali.filtro, pageNo, limit, q, extra)
            }
            if (!risposta.ok) return null
            val parsed = ContentUtils.leggiPagina(risposta.body) ?: return null
            if (memorizza) synchronized(pagine) { pagine[cacheKey] = parsed }
            parsed
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            null
        }
    }
}
