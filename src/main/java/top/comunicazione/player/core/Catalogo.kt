/*
 * Fetches section catalogues (category lists and title lists) over HTTP, keeps their JSON text in
 * the file store magazzino and serves it from there. Cache keys join a playlist prefix from
 * Vod.spazio(lista()), the section and a version read from config or remembered in memoria, so a
 * version change produces new keys, and pota deletes the old ones. Small lists go unaVolta,
 * daCache, testoDaCache, chiama; a store hit marks the key in daRivalidare so a later
 * rivalidaChiave fetches again and returns the list only if it changed. Whole-section lists are
 * streamed to disk by scaricaUnaVolta and read element by element by perOgniTitolo, and potaSpazio
 * keeps catalogue entries under a byte cap.
 */
package top.comunicazione.player.core

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import top.comunicazione.player.android.Applicazione
import top.comunicazione.player.android.DepositoFile
import top.comunicazione.player.android.apri
import top.comunicazione.player.android.dimensione
import top.comunicazione.player.android.get
import top.comunicazione.player.android.isFresh
import top.comunicazione.player.android.scrivi
import top.comunicazione.player.android.set
import top.comunicazione.player.android.svuota
import top.comunicazione.player.android.tocca
import top.comunicazione.player.android.usata
import java.io.IOException
import java.io.StringReader
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.coroutines.coroutineContext

class Catalogo(
    private val magazzino: DepositoFile,
    internal val http: Applicazione.ReteUnica,
    private val memoria: KeyValueStore,
    private val config: () -> Map<String, Any?>?,
    val apiUrl: () -> String,
    private val lista: () -> String?,
    private val suErrore: () -> Unit
) {
    /**
     * Computations in flight per key for unaVolta; every access is guarded by synchronizing on the
     * map itself.
     */
    private val inVolo = HashMap<String, CompletableDeferred<List<*>>>()
    /**
     * Streamed downloads in flight per key for scaricaUnaVolta, guarded by synchronizing on the
     * map.
     */
    private val scarichi = HashMap<String, CompletableDeferred<Unit>>()
    /**
     * Called with true just before a download starts and with false once it ends, whether it
     * succeeded or failed.
     */
    var suScarico: (chiave: String, attivo: Boolean) -> Unit = { _, _ -> }

    /**
     * Maps playlist prefix plus section to the version pota last cleaned for, so pota skips the
     * store scan while the version stays the same.
     */
    val potata = ConcurrentHashMap<String, String>()
    /**
     * Keys last served from the store; rivalidaChiave refetches only keys found here and removes
     * them as it does.
     */
    val daRivalidare: MutableSet<String> = Collections.synchronizedSet(HashSet<String>())
    /**
     * Every URL requested by chiama or scaricaUnaVolta is appended; nothing in this class removes
     * entries.
     */
    val richieste = CopyOnWriteArrayList<String>()
    /**
     * Set on the first togliSenzaLista call so its deletion runs once per instance.
     */
    private var senzaListaTolte = false

    companion object {
        data class Sezione(
            val titoli: String,
            val categorie: String,
            val versione: String,
        )

        /**
         * Each section gives the action for its titles, the action for its categories and the key
         * looked up in the config's catalog object for its version; for example "movies" uses
         * get_vod_streams, get_vod_categories and "vod".
         */
        val SEZIONI = mapOf(
            "live" to Sezione("get_live_streams", "get_live_categories", "live"),
            "movies" to Sezione("get_vod_streams", "get_vod_categories", "vod"),
            "series" to Sezione("get_series", "get_series_categories", "series")
        )

        // tetto di spazio per le entry del catalogo nel deposito (200 MiB)
        private const val massimoLibro = 209_715_200L
    }

    /**
     * Returns the raw body rather than the parsed value so callers can store the exact text; an
     * empty base URL fails before any request is made.
     */
    internal suspend fun chiama(stream: String, categoria: String?): String {
        val baseUrl = apiUrl()
        if (baseUrl.isEmpty()) throw IOException("no playlist")
        val url = Xui.urlAzione(baseUrl, stream, categoria)
        richieste.add(url)
        val risposta = try {
            Vod.richiedi(http, url)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            suErrore()
            throw e
        }
        if (!risposta.ok) { suErrore(); throw IOException("http ${risposta.status}") }
        val corpo = risposta.body
        // Parsed only to check that the root is an array; a body that is not an array throws
        // without calling suErrore.
        val radice = Json.Lettore(StringReader(corpo)).valore()
        if (radice !is List<*>) {
            throw IOException("risposta non valida")
        }
        return corpo
    }

    // l'entry è JSON salvato; se la si serve dal deposito la chiave si segna da rivalidare dopo
    private suspend fun testoDaCache(chiave: String, leggi: suspend () -> String): String {
        // la lettura può fallire: il catalogo non deve esplodere ma ricadere sulla rete
        val nelCache = try {
            // A failed store read is treated as a miss and falls back to the network.
            withContext(Dispatchers.IO) { magazzino.get(chiave) }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            null
        }
        if (nelCache != null) {
            // A store hit may be stale, so the key is queued for rivalidaChiave.
            daRivalidare.add(chiave)
            // tocca l'ultimo uso, che decide l'ordine della potatura
            try {
                withContext(Dispatchers.IO) { magazzino.tocca(chiave) }
            } catch (e: Exception) {
            }
            return nelCache
        }
        // On a miss fetch errors propagate, and the key leaves daRivalidare because the text is
        // fresh.
        val testo = leggi()
        daRivalidare.remove(chiave)
        // una scrittura fallita nel deposito non rende vuoto un fetch già riuscito
        try {
            withContext(Dispatchers.IO) { magazzino.set(chiave, testo) }
            // The just-written key is passed as protected so the size cap never evicts the entry
            // being returned.
            potaSpazio(chiave)
        } catch (e: Exception) {
        }
        return testo
    }

    // testo dal deposito o dalla rete, letto come array JSON
    private suspend fun daCache(chiave: String, leggi: suspend () -> String): List<*> {
        val testo = testoDaCache(chiave, leggi)
        // Stored text that is not an array yields an empty list instead of an error.
        return Json.Lettore(StringReader(testo)).valore() as? List<*> ?: emptyList<Any>()
    }

    suspend fun canali(sezione: String, categoria: String?): List<*> {
        val def = SEZIONI[sezione] ?: throw IllegalArgumentException("sezione sconosciuta: $sezione")
        // A null category becomes "tutti", which is used both in the key and as the category
        // passed to chiama.
        val id = categoria ?: "tutti"
        val chiave = chiaveTitoli(sezione, id)
        return unaVolta(chiave) { daCache(chiave) { chiama(def.titoli, id) } }
    }

    /**
     * Unknown sections are ignored, and the refreshed list is discarded; only the store is
     * updated.
     */
    suspend fun rivalidaCategorie(sezione: String) {
        val s = SEZIONI[sezione] ?: return
        rivalidaChiave(chiaveCategorie(sezione)) { chiama(s.categorie, null) }
    }

    /**
     * Returns null for an unknown section, for a key not awaiting revalidation, or when nothing
     * changed.
     */
    suspend fun rivalidaTitoli(sezione: String, categoria: String): List<*>? {
        val s = SEZIONI[sezione] ?: return null
        return rivalidaChiave(chiaveTitoli(sezione, categoria)) { chiama(s.titoli, categoria) }
    }

    suspend fun categorie(sezione: String): List<*> {
        val def = SEZIONI[sezione] ?: throw IllegalArgumentException("sezione sconosciuta: $sezione")
        // Stale-version entries are deleted before the lookup, so the key built next is the only
        // one kept for this section.
        pota(sezione)
        val chiave = chiaveCategorie(sezione)
        return unaVolta(chiave) { daCache(chiave) { chiama(def.categorie, null) } }
    }

    /**
     * With prefix P, section "movies" and version "3" this gives P + "cats:movies:3".
     */
    fun chiaveCategorie(sezione: String) = Vod.spazio(lista()) + "cats:" + sezione + ":" + versione(sezione)

    /**
     * With prefix P, section "movies", version "3" and category "15" this gives P +
     * "cat:movies:3:15".
     */
    fun chiaveTitoli(sezione: String, cat: String) = Vod.spazio(lista()) + "cat:" + sezione + ":" + versione(sezione) + ":" + cat

    /**
     * Deletes every store key under the generation's prefix and returns how many deletes
     * succeeded; a listing failure deletes nothing and returns 0. Forgetting the matching potata
     * entries makes pota scan again.
     */
    suspend fun dimenticaLista(generazione: String?): Int {
        var tolti = 0
        for (k in try { magazzino.chiavi(Vod.spazio(generazione)) } catch (e: Exception) { emptyList() }) {
            try { magazzino.del(k); tolti++ } catch (e: Exception) {
            }
        }
        potata.keys.filter { it.startsWith(Vod.spazio(generazione)) }.forEach { potata.remove(it) }
        return tolti
    }

    /**
     * Tutti i titoli di una sezione, uno alla volta, letti in streaming dal deposito.
     * Se la copia non è fresca la si scarica una volta, con lo scarico condiviso; quello
     * che serve si legge senza riempire la memoria in mezzo.
     */
    suspend fun perOgniTitolo(sezione: String, azione: (Map<String, Any?>) -> Unit) {
        val def = SEZIONI[sezione] ?: throw IllegalArgumentException("sezione sconosciuta: $sezione")
        val chiave = chiaveTitoli(sezione, "tutti")
        // If the freshness check fails, the copy is treated as stale.
        val pronto = try {
            withContext(Dispatchers.IO) { magazzino.isFresh(chiave) }
        } catch (e: Exception) {
            false
        }
        // se lo scarico fallisce si usa la copia già sul disco, se esiste
        if (!pronto) {
            // If the download fails but an old copy can still be opened, that copy is closed and
            // the error is swallowed; otherwise the download error is rethrown.
            try {
                scaricaUnaVolta(chiave) { Xui.urlAzione(apiUrl(), def.titoli, "tutti") }
            } catch (e: Exception) {
                val vecchio = try {
                    withContext(Dispatchers.IO) { magazzino.apri(chiave) }
                } catch (e2: Exception) {
                    null
                }
                if (vecchio == null) throw e
                vecchio.close()
            }
        }
        val lettore = withContext(Dispatchers.IO) { magazzino.apri(chiave) }
            ?: throw IOException("catalogo non disponibile: $chiave")
        // Elements are handed to azione one at a time, and those for which Xui.obj gives null are
        // skipped; use closes the reader even if azione throws.
        lettore.use { Xui.perElementoArray(it) { elemento -> Xui.obj(elemento)?.let(azione) } }
    }

    /**
     * Tutti i titoli di una sezione in una lista; [inScarico] avvisa quando la copia va scaricata
     * (sempre con [aggiorna]).
     */
    suspend fun indicizza(sezione: String, aggiorna: Boolean, inScarico: () -> Unit): List<Titolo> {
        val def = SEZIONI[sezione] ?: throw IllegalArgumentException("sezione sconosciuta: $sezione")
        val chiave = chiaveTitoli(sezione, "tutti")
        // inScarico fires on a forced refresh or a stale copy, but only aggiorna forces a download
        // here; a stale copy without aggiorna is downloaded by perOgniTitolo, where a failure can
        // fall back to the old copy.
        if (aggiorna || !withContext(Dispatchers.IO) { magazzino.isFresh(chiave) }) {
            inScarico()
            if (aggiorna) scaricaUnaVolta(chiave) { Xui.urlAzione(apiUrl(), def.titoli, "tutti") }
        }
        val titoli = ArrayList<Titolo>()
        perOgniTitolo(sezione) { titoli.add(Vod.titoloDa(it, sezione == "series")) }
        return titoli
    }

    /**
     * The marker is removed before fetching, so each store hit allows one revalidation; a failed
     * fetch returns null and does not restore it.
     */
    suspend fun rivalidaChiave(chiave: String, leggi: suspend () -> String): List<*>? {
        if (!daRivalidare.remove(chiave)) return null
        val precedente = try { withContext(Dispatchers.IO) { magazzino.get(chiave) } } catch (e: Exception) { null }
        val recente = try { leggi() } catch (e: CancellationException) { throw e } catch (e: Exception) { return null }
        // Compares raw text; if the store read failed, precedente is null and any fetched text
        // counts as a change.
        if (recente == precedente) return null
        try {
            withContext(Dispatchers.IO) { magazzino.set(chiave, recente) }
            potaSpazio(chiave)
        } catch (e: Exception) {
        }
        return Json.Lettore(StringReader(recente)).valore() as? List<*> ?: emptyList<Any>()
    }

    /**
     * Same sharing scheme as unaVolta: the first caller downloads and later callers only await it,
     * rethrowing its failure.
     */
    suspend fun scaricaUnaVolta(chiave: String, indirizzo: () -> String) {
        val nuovo: CompletableDeferred<Unit>
        val inCorso: CompletableDeferred<Unit>?
        synchronized(scarichi) {
            inCorso = scarichi[chiave]
            // Lookup and registration happen in one lock, so exactly one caller per key becomes
            // the downloader.
            nuovo = inCorso ?: CompletableDeferred<Unit>().also { scarichi[chiave] = it }
        }
        if (inCorso != null) { inCorso.await(); return }
        suScarico(chiave, true)
        try {
            try {
                // The URL is built only by the downloader, after registration, so waiters never
                // evaluate indirizzo.
                val url = indirizzo()
                richieste.add(url)
                try {
                    magazzino.scrivi(chiave, produci = { scaricaUnaVoltaStream(it, url) })
                } catch (e: CancellationException) {
                    throw e
                } catch (e: IOException) {
                    suErrore()
                    throw e
                }
                nuovo.complete(Unit)
            } catch (e: Exception) {
                nuovo.completeExceptionally(e)
                throw e
            }
        } finally {
            // The identity check removes only this call's own entry.
            synchronized(scarichi) { if (scarichi[chiave] === nuovo) scarichi.remove(chiave) }
            suScarico(chiave, false)
        }
    }

    /**
     * Clears the pota memo, the remembered versions and the whole store; senzaListaTolte stays
     * set.
     */
    suspend fun svuota() {
        potata.clear()
        for (s in SEZIONI.keys) memoria.remove("catalogo_versione_$s")
        withContext(Dispatchers.IO) { magazzino.svuota() }
    }

    /**
     * Deletes keys that start with a bare "cats:" or "cat:" and so carry no playlist prefix; the
     * flag is set first, so a failed run is not retried.
     */
    private suspend fun togliSenzaLista(): Int {
        if (senzaListaTolte) return 0
        senzaListaTolte = true
        var tolti = 0
        for (prefisso in listOf("cats:", "cat:")) {
            val keys = try {
                magazzino.chiavi(prefisso)
            } catch (e: Exception) {
                emptyList()
            }
            for (k in keys) {
                try { magazzino.del(k); tolti++ } catch (e: Exception) {
                }
            }
        }
        return tolti
    }

    private suspend fun pota(sezione: String): Int {
        var tolti = togliSenzaLista()
        val ver = versione(sezione)
        val base = Vod.spazio(lista())
        // The memo is set before scanning, so the next call for this version returns at once.
        if (potata[base + sezione] == ver) return tolti
        potata[base + sezione] = ver
        val prefissi = listOf("${base}cats:$sezione:", "${base}cat:$sezione:")
        for (prefisso in prefissi) {
            for (k in try { magazzino.chiavi(prefisso) } catch (e: Exception) { emptyList() }) {
                // For prefix P + "cat:movies:" and key P + "cat:movies:2:15", the segment is "2";
                // if the version is "3" the key is deleted.
                val pezzo = k.substring(prefisso.length).split(":")[0]
                if (pezzo == ver) continue
                magazzino.del(k)
                tolti++
            }
        }
        return tolti
    }

    // tiene le entry del catalogo sotto un tetto di dimensione, togliendo prima quelle usate
    // meno di recente; la chiave protetta resta
    suspend fun potaSpazio(protetta: String) {
        // Only keys matching the catalogue pattern count toward the cap; a listing failure skips
        // pruning.
        val chiavi = try {
            // solo le entry del catalogo (l<spazio>:cats: o l<spazio>:cat:)
            magazzino.chiavi("").filter { Regex("^l[0-9a-f]{16}:cats?:").containsMatchIn(it) }
        } catch (e: Exception) {
            return
        }
        // Sizes that cannot be read count as 0, so they add nothing to the total.
        val dimensioni = chiavi.associateWith {
            try {
                withContext(Dispatchers.IO) { magazzino.dimensione(it) }
            } catch (e: Exception) {
                0L
            }
        }
        var totale = dimensioni.values.sum()
        if (totale <= massimoLibro) return
        val usate = chiavi.associateWith {
            try {
                withContext(Dispatchers.IO) { magazzino.usata(it) }
            } catch (e: Exception) {
                0L
            }
        }
        // Oldest use first, with unreadable use times as 0 sorting first. With a 200 MiB cap and
        // entries of 150, 80 and 30 MiB (oldest first), the total of 260 drops to 110 after the
        // first delete and the loop stops; a failed delete leaves the total unchanged.
        for (k in chiavi.filter { it != protetta }.sortedBy { usate[it] ?: 0L }) {
            if (totale <= massimoLibro) return
            try {
                magazzino.del(k)
                totale -= dimensioni[k] ?: 0L
            } catch (e: Exception) {
            }
        }
    }

    // un solo calcolo per chiave alla volta: chi arriva dopo attende il risultato di chi calcola
    suspend fun unaVolta(chiave: String, calcola: suspend () -> List<*>): List<*> {
        // Loops because a waiter whose owner was cancelled retries, possibly becoming the owner
        // itself.
        while (true) {
            val attesa: CompletableDeferred<List<*>>
            val mio: Boolean
            synchronized(inVolo) {
                val presente = inVolo[chiave]
                if (presente == null) {
                    attesa = CompletableDeferred()
                    inVolo[chiave] = attesa
                    mio = true
                } else {
                    attesa = presente
                    mio = false
                }
            }
            if (mio) {
                try {
                    val risultato = try {
                        calcola().also { attesa.complete(it) }
                    } catch (e: Exception) {
                        attesa.completeExceptionally(e)
                        throw e
                    }
                    return risultato
                } finally {
                    synchronized(inVolo) { if (inVolo[chiave] === attesa) inVolo.remove(chiave) }
                }
            }
            try {
                return attesa.await()
            } catch (e: CancellationException) {
                // annullato chi calcolava: se questa coroutine è ancora attiva si riprova
                coroutineContext.ensureActive()
                synchronized(inVolo) { if (inVolo[chiave] === attesa) inVolo.remove(chiave) }
            }
        }
    }

    /**
     * The config's catalog object, under the section's version key, takes precedence and is saved
     * to memoria on every call; without it the last saved value is used, then "0". Unknown
     * sections always give "0".
     */
    private fun versione(sezione: String): String {
        val def = SEZIONI[sezione]
        if (def != null) {
            val catalog = Xui.obj(config()?.get("catalog"))
            Xui.stringa(catalog?.get(def.versione))?.let {
                memoria.set("catalogo_versione_" + sezione, it)
                return it
            }
            return memoria.get("catalogo_versione_" + sezione) ?: "0"
        }
        return "0"
    }
}
