/*
 * Serves the VOD list of one category, either from a small access-ordered memory or by streaming
 * it from the server. film checks the id, then una cancels and joins the call it recorded as in
 * progress, empties the memory if the base URL changed, and only on a miss runs filmPerIndice.
 * leggi holds the unaLettura mutex while a download on io writes into a Tubo and another io
 * coroutine parses from it. Afterwards it turns a download error, a non-2xx status or an invalid
 * reply into IOException after calling suErrore.
 */
package top.comunicazione.player.core

import top.comunicazione.player.android.Applicazione
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.concurrent.CancellationException
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Catalogo VOD letto dal server, con una memoria di due categorie in ordine d'accesso.
 */
class XxxCatalogo(
    private val http: Applicazione.ReteUnica,
    private val apiUrl: () -> String,
    private val suErrore: () -> Unit,
    private val io: CoroutineDispatcher = Dispatchers.IO,
) {
    // al massimo due chiavi, la meno usata di recente esce per prima.
    private val tenute = LinkedHashMap<String, Elenco>(4, 0.75f, true)
    /**
     * Base URL the cached entries were read from; when apiUrl() returns another value the whole
     * memory is cleared before lookup.
     */
    private var baseTenute: String? = null
    // una lettura alla volta.
    private val unaLettura = Mutex()

    /**
     * Every URL passed to leggi is appended here, whether the read succeeds or fails.
     */
    private val richieste = CopyOnWriteArrayList<String>()

    /**
     * Reads currently inside the try of leggi; massimoVive keeps the highest value reached.
     */
    private val vive = java.util.concurrent.atomic.AtomicInteger(0)

    private @Volatile var massimoVive = 0

    /**
     * How many earlier calls una has cancelled.
     */
    private val annullate = java.util.concurrent.atomic.AtomicInteger(0)

    private val lucchetto = Mutex()

    /**
     * Job of the last caller of una, compared by identity under lucchetto.
     */
    private var inCorso: Job? = null

    /**
     * Il precedente si annulla e si aspetta prima di prendere un dato nuovo.
     */
    private suspend fun una(chiave: String, crea: suspend () -> Elenco): Elenco {
        val me = coroutineContext[Job]
        lucchetto.withLock {
            // A caller never cancels itself, and a finished job is left alone; cancelAndJoin
            // returns only once the old call has completed, so its leggi has released unaLettura.
            inCorso?.takeIf { it != me && it.isActive }?.let {
                annullate.incrementAndGet()
                it.cancelAndJoin()
            }
            inCorso = me
        }
        val base = apiUrl()
        return synchronized(tenute) {
            if (base != baseTenute) { tenute.clear(); baseTenute = base }
            // get on an access-order map moves the key to the most recent end. On a miss, crea
            // runs outside the lock, then keys are removed from the front until two remain: adding
            // vod:3 after vod:1 and vod:2, with vod:2 read last, evicts vod:1.
            tenute[chiave]
        } ?: crea().also { f ->
            synchronized(tenute) { tenute[chiave] = f; while (tenute.size > 2) tenute.remove(tenute.keys.first()) }
        }
    }

    /**
     * The HTTP status from scarica, or -1 with the Throwable that stopped the download.
     */
    private class Esito(val stato: Int, val errore: Throwable?)

    // passa i byte dallo scaricamento alla lettura attraverso una coda limitata.
    private class Tubo {
        @Volatile
        var errore: Throwable? = null
        @Volatile
        var chiuso = false

        // chiamato dalla lettura a ogni attesa, per accorgersi dell'annullamento.
        @Volatile
        var controllo: () -> Unit = {}

        // segna nella coda la fine dello scaricamento.
        val FINE = ByteArray(0)
        /**
         * Eight slots of up to 65536 bytes each, so at most 512 KiB waits between writer and
         * reader.
         */
        val coda = java.util.concurrent.ArrayBlockingQueue<ByteArray>(8)

        val uscita: OutputStream = object : OutputStream() {
            override fun write(b: Int) {
                val oggi = byteArrayOf(b.toByte())
                write(oggi, 0, 1)
            }

            override fun write(b: ByteArray, off: Int, len: Int) {
                var oggi = off
                val fine = off + len
                while (oggi < fine) {
                    // Writes are cut into copies of at most 65536 bytes; copying keeps a queued
                    // chunk intact if the caller reuses b afterwards. Example: len 150000 becomes
                    // 65536, 65536 and 18928.
                    val fatti = Math.min(65536, fine - oggi)
                    val dati = b.copyOfRange(oggi, oggi + fatti)
                    // la coda piena non si scarica da sola: si aspetta, ma solo finche' non e' chiusa.
                    while (true) {
                        if (chiuso) throw IOException("annullata")
                        if (coda.offer(dati, 50, java.util.concurrent.TimeUnit.MILLISECONDS)) break
                    }
                    oggi += fatti
                }
            }
        }

        val entrata: InputStream = object : InputStream() {
            private var pezzo: ByteArray? = null
            private var pos = 0
            private var finito = false

            override fun read(): Int {
                val uno = ByteArray(1)
                // Masks to 0..255 so a byte 0xFF is not mistaken for end of stream.
                return if (read(uno, 0, 1) < 0) -1 else uno[0].toInt() and 0xFF
            }

            override fun read(b: ByteArray, off: Int, len: Int): Int {
                // A zero-length request returns 0 without waiting.
                if (len == 0) return 0
                while (!finito) {
                    val qui = pezzo
                    // Leftover bytes of the current chunk are served first, never more than len
                    // per call.
                    if (qui != null && pos < qui.size) {
                        val n = Math.min(len, qui.size - pos)
                        System.arraycopy(qui, pos, b, off, n)
                        pos += n
                        return n
                    }
                    if (chiuso) throw IOException("annullata")
                    // In leggi this throws CancellationException once the reading coroutine is
                    // cancelled.
                    controllo()
                    // A timeout yields null and the loop checks closing and cancellation again.
                    val dal = coda.poll(50, java.util.concurrent.TimeUnit.MILLISECONDS)
                        ?: continue
                    // FINE is matched by identity; writer chunks are never empty, so no data chunk
                    // can equal it.
                    if (dal === FINE) {
                        finito = true
                        val e = errore
                        // errore is set before FINE is queued, so a failed download reaches the
                        // parser as IOException instead of a clean end.
                        if (e != null) throw IOException("scaricamento fallito", e)
                        break
                    }
                    pezzo = dal
                    pos = 0
                }
                // After FINE every later call returns -1 at once.
                return -1
            }
        }
    }

    /** Τα VOD μιας κατηγορίας. */
    suspend fun film(catId: String): Elenco {
        controlla(catId)
        // The key prefix vod: is what filmInMemoria filters on.
        return una("vod:$catId") {
            filmPerIndice(catId)
        }
    }

    /** I film gia' in memoria. */
    fun filmInMemoria(): List<Elenco> = synchronized(tenute) {
        // Iterating entries does not change the access order.
        tenute.entries.filter { it.key.startsWith("vod:") }.map { it.value }
    }

    /**
     * Una categoria letta per intero dal server, senza passare dalla memoria.
     */
    suspend fun filmPerIndice(catId: String): Elenco {
        controlla(catId)
        val costruttore = Elenco.Costruttore()
        leggi("get_vod_streams", catId, Lettura.FILM, costruttore)
        return costruttore.fatto(catId)
    }

    /**
     * Una sola lettura alla volta: scaricamento e lettura stanno tutti dentro il permesso.
     */
    private suspend fun leggi(
        azione: String,
        id: String?,
        campi: Lettura,
        costruttore: Elenco.Costruttore,
    ) = unaLettura.withLock {
        // The downloader is a child of this scope, so a failing or cancelled reader cancels the
        // download and leggi returns only after both ended.
        kotlinx.coroutines.coroutineScope {
        val base = apiUrl()
        // An empty base URL fails before anything is counted or started.
        if (base.isEmpty()) throw IOException("no playlist")
        val url = Xui.urlAzione(base, azione, id)
        val tubo = Tubo()
        // Counted before the try, so the finally below always balances vive.
        richieste.add(url); massimoVive = maxOf(massimoVive, vive.incrementAndGet())
        try {
            val scaricatore = async(io) {
                try {
                    val stato = http.dentro.scarica(url, tubo.uscita, 15_000)
                    Esito(stato, null).also {
                        // FINE is queued until it fits or the pipe is closed; the IOException from
                        // a closed pipe is dropped because the reader has already stopped.
                        tubo.errore = null
                        try {
                            while (true) {
                                if (tubo.chiuso) throw IOException("annullata")
                                if (tubo.coda.offer(tubo.FINE, 50, TimeUnit.MILLISECONDS)) break
                            }
                        } catch (e: IOException) {}
                    }
                } catch (e: CancellationException) {
                    // A cancelled download still queues FINE with its cause so a waiting reader
                    // ends, then the cancellation is rethrown.
                    tubo.errore = e
                    try {
                        while (true) {
                            if (tubo.chiuso) throw IOException("annullata")
                            if (tubo.coda.offer(tubo.FINE, 50, TimeUnit.MILLISECONDS)) break
                        }
                    } catch (e2: IOException) {}
                    throw e
                } catch (t: Throwable) {
                    tubo.errore = t
                    try {
                        while (true) {
                            if (tubo.chiuso) throw IOException("annullata")
                            if (tubo.coda.offer(tubo.FINE, 50, TimeUnit.MILLISECONDS)) break
                        }
                    } catch (e: IOException) {}
                    // Other failures are returned rather than thrown, so await yields them as
                    // Esito.
                    Esito(-1, t)
                }
            }
            val letto = withContext(io) {
                // la lettura si ferma quando si annulla la coroutine che la esegue
                val context = this.coroutineContext
                // ensureActive throws once withContext is cancelled, stopping a read waiting in
                // coda.poll.
                tubo.controllo = { context.ensureActive() }
                val entrata = tubo.entrata.reader()
                try {
                    Lettura.leggi(entrata, campi, costruttore) { context.ensureActive() }
                    val scarto = CharArray(4_096)
                    // The rest of the reply is read and discarded so the writer can finish and
                    // queue FINE; otherwise await would wait on a full queue.
                    while (true) { if (entrata.read(scarto) < 0) break }
                    true
                } catch (e: Lettura.NonValida) {
                    // Closing and emptying the pipe makes the writer fail with "annullata" so the
                    // downloader returns.
                    tubo.chiuso = true; tubo.coda.clear(); false
                } catch (e: IOException) {
                    // coda chiusa e svuotata: lo scaricatore smette di scrivere
                    tubo.chiuso = true; tubo.coda.clear(); false
                }
            }
            val esito = scaricatore.await()
            // Download errors come first: if parsing stops while data is still being written, the
            // closed pipe fails the writer, so the caller gets "scaricamento fallito" rather than
            // "risposta non valida".
            esito.errore?.let { suErrore(); throw IOException("scaricamento fallito", it) }
            // Example: status 404 gives IOException("http 404"); 204 passes.
            if (esito.stato !in 200..299) { suErrore(); throw IOException("http ${esito.stato}") }
            if (!letto) { suErrore(); throw IOException("risposta non valida") }
        } finally {
            // Also stops a writer still running when the reader ended through cancellation.
            tubo.chiuso = true
            tubo.coda.clear()
            vive.decrementAndGet()
        }
        }
    }

    /** Svuota la memoria delle categorie. */
    fun svuota() { synchronized(tenute) { tenute.clear() } }

    companion object {
        /** Rifiuta un id di categoria vuoto, "tutti" o con piu' id separati da virgola. */
        @JvmStatic
        fun controlla(catId: String) {
            // require throws IllegalArgumentException: "", "  ", "TUTTI" and "3,4" are refused,
            // "3" passes.
            require(!(catId.isBlank() || catId.equals("tutti", ignoreCase = true) || ',' in catId)) {
                "categoria XXX senza id: '$catId'"
            }
        }
    }

}
