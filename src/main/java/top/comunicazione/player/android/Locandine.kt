/*
 * Turns image URLs into bitmaps through three layers: a byte-sized LruCache in memory, a folder of
 * files named by the SHA-1 of the URL, each with a ".m" note holding expiry, ETag and
 * Last-Modified, and the network through rete. A caller suspends in carica or caricaDavvero, which
 * registers an Attesa, asks CodaImmagini for commands and runs them with esegui. An "avvia"
 * command launches lavora, which downloads, decodes, stores and then completes every waiter for
 * that URL through consegna. The maps attese, celle, lavori and riprove, and the coda itself, are
 * read and written inside synchronized(blocco). armaSveglia keeps a single timer coroutine that
 * wakes at the queue's next deadline or at the earliest retry, whichever comes first.
 */
package top.comunicazione.player.android

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.LruCache
import androidx.compose.ui.graphics.asImageBitmap
import java.io.File
import java.security.MessageDigest
import java.util.WeakHashMap
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import top.comunicazione.player.core.CodaImmagini
import top.comunicazione.player.core.DiscoImmagini
import top.comunicazione.player.core.Precarica
import top.comunicazione.player.core.UrlImmagine
import top.comunicazione.player.core.Vod

internal object Locandine {
    /**
     * Cache in memoria misurata in byte: un ottavo della memoria
     * disponibile all'app.
     */
    internal val cache = object : LruCache<String, Bitmap>(
        // fra 8 MB e 48 MB
        kotlin.math.min(
            kotlin.math.max(Runtime.getRuntime().maxMemory() / 8, 8L * 1024 * 1024),
            48L * 1024 * 1024
        ).toInt()
    ) {
        // Counting byteCount makes the LruCache limit a byte budget, so a 500x750 ARGB_8888 bitmap
        // takes 1,500,000 bytes of it.
        override fun sizeOf(key: String, value: Bitmap): Int = value.byteCount
    }

    /**
     * While this is null there is no disk layer: fileDi gives null, and pota and svuota skip the
     * folder.
     */
    @Volatile
    var cartella: File? = null

    @Volatile
    var richiamate: Boolean = false

    /**
     * Per-host counters, locked on themselves in lavora; the grado returned by esito decides when
     * spedisci reports.
     */
    @Volatile
    var conti: Sonda = Sonda(5)

    /**
     * rete reads this through a lambda each time it calls it, so a change reaches later calls.
     */
    @Volatile
    var userAgent: String = ""

    /**
     * Receives the map built by spedisci; exceptions it throws are swallowed.
     */
    @Volatile
    var suSonda: ((Map<String, Any?>) -> Unit)? = null

    /**
     * Byte cap enforced by pota; the ".m" notes are not counted against it.
     */
    @Volatile
    var tettoDisco: Long = 512L * 1024 * 1024

    /** -1 sconosciuto: la prossima volta si calcola. */
    private val occupato = java.util.concurrent.atomic.AtomicLong(-1)

    /**
     * inSampleSize used for each decoded bitmap, read by basta; weak keys let an entry go when its
     * bitmap is collected.
     */
    internal val campioneDi: MutableMap<android.graphics.Bitmap, Int> =
        java.util.Collections.synchronizedMap(WeakHashMap())

    /**
     * SupervisorJob keeps one failed child from cancelling the other jobs in the scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    internal val blocco = Any()

    /** Lettura del disco e decodifica: mai più di 2 in parallelo. */
    private val lavorazione = kotlinx.coroutines.Dispatchers.IO.limitedParallelism(2)

    /**
     * One suspended caller; chi is unique per request, so coda.lascia can tell which caller of a
     * shared URL left.
     */
    private data class Attesa(
        val chi: String,
        val esito: CompletableDeferred<android.graphics.Bitmap?>,
        val suSospeso: (() -> Unit)? = null,
    )

    /**
     * Replaced by svuota only when there are no waiters and no running jobs.
     */
    internal var coda = CodaImmagini()
    private val attese = HashMap<String, ArrayList<Attesa>>()
    /**
     * Cell merged over every waiter of a URL, read by lavora when it decodes; 0 on an axis means
     * full size.
     */
    private val celle = HashMap<String, Pair<Int, Int>>()
    /**
     * Running job for each URL, kept so that "annulla" commands can cancel it.
     */
    internal val lavori = HashMap<String, Job>()
    private val numero = java.util.concurrent.atomic.AtomicLong(0)

    /** Client di rete per le immagini. */
    @Volatile
    var rete: ReteImmaginiAndroid = ReteImmaginiAndroid { userAgent }

    /** Decodifica i byte rispettando la cella chiesta; dà la bitmap e il campionamento usato. */
    @Volatile
    var decodifica: (ByteArray, Int, Int) -> Pair<android.graphics.Bitmap, Int>? =
        { byte, larghezza, altezza ->
            val limiti = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeByteArray(byte, 0, byte.size, limiti)
            var campione = 1
            while (larghezza > 0 && altezza > 0 &&
                limiti.outWidth / (campione * 2) >= larghezza &&
                limiti.outHeight / (campione * 2) >= altezza
            ) campione *= 2
            val opzioni = BitmapFactory.Options().apply { inSampleSize = campione }
            BitmapFactory.decodeByteArray(byte, 0, byte.size, opzioni)?.let { it to campione }
        }

    /** Orologio della coda. */
    @Volatile
    var ora: () -> Long = { android.os.SystemClock.elapsedRealtime() }

    /** Orologio da parete, per le date HTTP. */
    @Volatile
    var adesso: () -> Long = { System.currentTimeMillis() }

    /** Richieste non precaricate. */
    val richieste = java.util.concurrent.atomic.AtomicInteger(0)

    /** Versioni rimpicciolite delle locandine verticali. */
    val piccole: MutableMap<android.graphics.Bitmap, androidx.compose.ui.graphics.ImageBitmap> =
        java.util.Collections.synchronizedMap(WeakHashMap())

    /**
     * Used by conPiccola to make 24x36 thumbnails.
     */
    @Volatile
    var rimpicciolisci: (android.graphics.Bitmap, Int, Int) ->
        android.graphics.Bitmap = { immagine, larghezza, altezza ->
        Bitmap.createScaledBitmap(immagine, larghezza, altezza, true)
    }

    /**
     * Read once; any Throwable from Log turns logging off for the process.
     */
    internal val diario = try {
        android.util.Log.isLoggable("DiarioImmagini", android.util.Log.DEBUG)
    } catch (_: Throwable) {
        false
    }

    /**
     * Writes the event, uptime in milliseconds and the URL, only when diario is on.
     */
    internal fun annota(evento: String, url: String) {
        if (!diario) return
        try {
            android.util.Log.d("DiarioImmagini", "$evento ${android.os.SystemClock.uptimeMillis()} $url")
        } catch (_: Throwable) {
        }
    }

    /**
     * finoA is on the ora() clock; via is completed by liberaRiprove once that time has passed.
     */
    private class Riprova(val finoA: Long, val via: CompletableDeferred<Unit>)

    private val riprove = ArrayList<Riprova>()
    private var sveglia: Job? = null

    @Volatile
    var precaricaAcceso: Boolean = true
    /**
     * Preloads pass preparata = true and a 0x0 cell, so they are left out of richieste, decode at
     * full size and never wait for a retry.
     */
    internal val precarica = Precarica.Esecutore(scope) { voce -> carica(voce.url, 0, 0, preparata = true) }
    internal val precaricaVicine = Precarica.Esecutore(scope) { voce -> carica(voce.url, 0, 0, preparata = true) }

    val erroriConsegna = java.util.concurrent.atomic.AtomicInteger(0)

    /**
     * Only portrait bitmaps get a thumbnail, once each; if scaling throws, no entry is stored and
     * a later call tries again.
     */
    internal fun conPiccola(bitmap: Bitmap) {
        if (bitmap.height > bitmap.width && piccole[bitmap] == null) {
            try {
                piccole[bitmap] = rimpicciolisci(bitmap, 24, 36).asImageBitmap()
            } catch (_: Throwable) {
            }
        }
    }

    /** Tiene il disco sotto il tetto, buttando le voci scelte da Vod.daButtare. */
    internal fun pota(aggiunti: Long) {
        // Fast path: with 500 MB known, a cap of 512 MB and 8 MB added, 508 fits and only the
        // counter grows; an unknown total (-1) or an overflow triggers a full folder scan.
        try {
            val cartella = cartella ?: return
            val attuale = occupato.get()
            if (attuale >= 0 && attuale + aggiunti <= tettoDisco) {
                occupato.addAndGet(aggiunti)
                return
            }
            val files = cartella.listFiles() ?: return
            val voci = files.filter { it.isFile && !it.name.endsWith(".m") }
                .map { DiscoImmagini.Voce(it.length(), it.lastModified(), it.name) }
            val via = Vod.daButtare(voci, tettoDisco).toHashSet()
            for (nome in via) butta(File(cartella, nome))
            // The new total is the size of the data files that were not chosen for deletion.
            occupato.set(voci.filter { it.nome !in via }.sumOf { it.byte_ })
        } catch (_: Exception) {
        }
    }

    /**
     * Three lines: expiry, ETag, Last-Modified; newlines are stripped so that notaDi reads the
     * lines back in step, and a missing value becomes an empty line that reads back as null.
     */
    internal fun scriviNota(file: File, nota: Nota) {
        try {
            File(file.path + ".m").writeText(
                "${nota.scadenza}\n" +
                    (nota.etag ?: "").replace("\n", "") + "\n" +
                    (nota.modificato ?: "").replace("\n", "") + "\n"
            )
        } catch (_: Exception) {
        }
    }

    private fun armaSveglia() {
        synchronized(blocco) {
            val adessoOra = ora()
            val prossimo = coda.prossimoRisveglio(adessoOra)
            // A retry time already past is clamped to now, giving a delay of 0.
            val riprova = riprove.minOfOrNull { maxOf(it.finoA, adessoOra) }
            val quando = listOfNotNull(prossimo, riprova).minOrNull()
            // Only one timer exists at a time; each call replaces it.
            sveglia?.cancel()
            sveglia = null
            if (quando != null) {
                sveglia = scope.launch {
                    delay(quando - adessoOra)
                    liberaRiprove()
                    // esegui calls armaSveglia at its end, so each wake-up arms the next.
                    esegui(synchronized(blocco) { coda.avanza(ora()) })
                }
            }
        }
    }

    /** Basta se non è stata campionata, o se copre la cella chiesta. */
    fun basta(bitmap: Bitmap?, larghezza: Int, altezza: Int): Boolean {
        if (bitmap == null) return false
        val campione = campioneDi[bitmap] ?: 1
        // A downsampled bitmap is accepted only if it covers the cell: 250x375 with sample 4 fails
        // for a 300x300 cell and sends the caller on to disk or network.
        return campione <= 1 || (bitmap.width >= larghezza && bitmap.height >= altezza)
    }

    /**
     * Each delete is guarded on its own, so a failure on the data file still lets the note go.
     */
    internal fun butta(file: File) {
        try {
            file.delete()
        } catch (_: Exception) {
        }
        try {
            File(file.path + ".m").delete()
        } catch (_: Exception) {
        }
    }

    private fun consegna(bitmap: Bitmap?, url: String) {
        // The whole list is taken out under the lock and completed outside it; a caller arriving
        // afterwards starts a new list.
        val lista = synchronized(blocco) { attese.remove(url) } ?: return
        for (attesa in lista) {
            try {
                attesa.esito.complete(bitmap)
            } catch (_: Throwable) {
                erroriConsegna.incrementAndGet()
            }
        }
    }

    /** Esegue i comandi della coda: "avvia", "fallito" e "sospeso", seguiti dall'url. */
    internal fun esegui(comandi: List<String>) {
        // Each command is "verb url"; verbs other than these three, such as "pronto", are ignored.
        for (comando in comandi) {
            val url = comando.substringAfter(' ')
            when (comando.substringBefore(' ')) {
                "avvia" -> {
                    // Starting lazily lets the job be stored in lavori before its body runs, so
                    // the completion handler cannot run before the entry exists.
                    val lavoro = scope.launch(start = CoroutineStart.LAZY) { lavora(url) }
                    lavoro.invokeOnCompletion {
                        // The identity check keeps a newer job for the same URL from being
                        // removed.
                        synchronized(blocco) { if (lavori[url] === lavoro) lavori.remove(url) }
                    }
                    synchronized(blocco) { lavori[url] = lavoro }
                    lavoro.start()
                }
                "fallito" -> consegna(null, url)
                "sospeso" -> {
                    // Callbacks are copied under the lock and invoked outside it.
                    val lista = synchronized(blocco) { attese[url]?.toList() }
                    lista?.forEach {
                        try {
                            it.suSospeso?.invoke()
                        } catch (_: Exception) {
                        }
                    }
                }
            }
        }
        armaSveglia()
    }

    private fun fileDi(url: String): File? {
        val cartella = cartella ?: return null
        // The name is the 40 lower-case hex digits of the SHA-1 of the UTF-8 URL, so any URL maps
        // to one safe file name.
        val digest = MessageDigest.getInstance("SHA-1").digest(url.toByteArray(Charsets.UTF_8))
        return File(cartella, digest.joinToString("") { "%02x".format(it) })
    }

    /**
     * Unlike basta, this takes no cell into account.
     */
    fun inMemoria(url: String?): android.graphics.Bitmap? =
        if (url.isNullOrEmpty()) null else cache.get(url)

    private fun lavoraCella(url: String): Pair<Int, Int> =
        synchronized(blocco) { celle[url] ?: (0 to 0) }

    /**
     * Entries stay in riprove; each waiter removes its own in carica's finally block.
     */
    fun liberaRiprove() {
        val adessoOra = ora()
        val pronte = synchronized(blocco) { riprove.filter { it.finoA <= adessoOra } }
        for (riprova in pronte) riprova.via.complete(Unit)
    }

    internal fun notaDi(file: File): Nota? {
        try {
            val meta = File(file.path + ".m")
            if (meta.exists()) {
                val righe = meta.readLines()
                // A missing or unreadable first line gives expiry 0, which dalDisco treats as
                // already expired.
                val scadenza = righe.getOrNull(0)?.toLongOrNull() ?: 0L
                val etag = righe.getOrNull(1)?.takeIf { it.isNotEmpty() }
                val modificato = righe.getOrNull(2)?.takeIf { it.isNotEmpty() }
                return Nota(scadenza, etag, modificato)
            }
        } catch (_: Exception) {
        }
        return null
    }

    fun riduci(livello: Int) {
        when {
            // With a 48 MB maximum, level 20 trims to 12 MB, level 10 to 24 MB, and level 40
            // empties the cache.
            livello >= 40 -> cache.evictAll()
            livello >= 20 -> cache.trimToSize(cache.maxSize() / 4)
            livello >= 10 -> cache.trimToSize(cache.maxSize() / 2)
        }
    }

    private fun spedisci(perche: String = "conti", fermo: String? = null) {
        val riga = synchronized(blocco) {
            conti.riga(HashMap(coda.massimoPerHost), coda.massimoTotale)
        }
        val inCoda = synchronized(blocco) { coda.lavori.values.count { !it.inVolo } }
        // The counter row is extended with the reason, the stopped host, if any, and how many
        // queued jobs are not in flight.
        val dati = riga + mapOf("perche" to perche, "fermo" to fermo, "inCoda" to inCoda)
        try {
            suSonda?.invoke(dati)
        } catch (_: Exception) {
        }
    }

    fun svuota() {
        synchronized(blocco) {
            // The queue is reset only when idle; memory and disk are wiped either way.
            if (attese.isEmpty() && lavori.isEmpty()) {
                sveglia?.cancel()
                sveglia = null
                celle.clear()
                coda = CodaImmagini()
            }
        }
        cache.evictAll()
        try {
            for (file in cartella?.listFiles() ?: emptyArray()) {
                if (file.isFile) file.delete()
            }
        } catch (_: Exception) {
        }
        // -1 makes the next pota rescan the folder.
        occupato.set(-1)
    }

    /** Come [carica], con la cella in pixel come coppia o come misura. */
    suspend fun locandina(url: String, cella: Pair<Int, Int>) = carica(url, cella.first, cella.second)
    suspend fun cerca(url: String, cella: androidx.compose.ui.unit.IntSize) = carica(url, cella.width, cella.height)

    suspend fun carica(
        url: String,
        width: Int,
        height: Int,
        preparata: Boolean = false,
        aSospeso: Boolean = false,
        suSospeso: (() -> Unit)? = null,
    ): android.graphics.Bitmap? {
        // Only requests that are not preloads are counted.
        if (!preparata) richieste.incrementAndGet()
        while (true) {
            val r = if (diario) caricaAnnotata(url, width, height, suSospeso, preparata)
            else caricaDavvero(url, width, height, suSospeso, preparata)
            // Stops on a bitmap, on a preload, or when the caller did not ask to wait.
            if (r != null || preparata || !aSospeso) return r
            val riprova = synchronized(blocco) {
                val adessoOra = ora()
                val negativo = coda.negativi[url]
                // Waits only when the queue holds a negative entry that is not "assente"; with
                // finoA 5000 and now 3000 the retry wakes at 5000, and a past finoA gives 0.
                val resta = if (negativo == null || negativo.assente) null
                else maxOf(0L, negativo.finoA - adessoOra)
                if (resta != null) Riprova(ora() + resta, CompletableDeferred()).also { riprove.add(it) }
                else null
            } ?: return null
            // Tells the caller it is suspended before it waits.
            try { suSospeso?.invoke() } catch (_: Exception) {}
            annota("riprova", url)
            armaSveglia()
            try {
                riprova.via.await()
            } finally {
                // Runs on cancellation too, so a dead waiter never stays in riprove.
                synchronized(blocco) { riprove.remove(riprova) }
            }
        }
    }

    private suspend fun caricaAnnotata(
        url: String,
        larghezza: Int,
        altezza: Int,
        suSospeso: (() -> Unit)?,
        preparata: Boolean,
    ): Bitmap? {
        // Same path as caricaDavvero, but logs which layer answered; preloads are logged only by
        // outcome.
        if (preparata) {
            val bitmap = caricaDavvero(url, larghezza, altezza, suSospeso, true)
            annota(if (bitmap == null) "precarica-nulla" else "precaricata", url)
            return bitmap
        }
        annota("chiesta", url)
        try {
            val inCache = cache.get(url)
            if (inCache != null && basta(inCache, larghezza, altezza)) {
                annota("memoria", url)
                return inCache
            }
            val daDisco = dalDisco(url, larghezza, altezza, false)
            if (daDisco != null) {
                annota("disco", url)
                return daDisco
            }
            val bitmap = caricaDavvero(url, larghezza, altezza, suSospeso, preparata)
            annota(if (bitmap == null) "nulla" else "rete", url)
            return bitmap
        } catch (e: CancellationException) {
            annota("annullata", url)
            throw e
        }
    }

    /** Con tardi legge anche una copia scaduta. */
    suspend fun dalDisco(
        url: String, larghezza: Int, altezza: Int, tardi: Boolean = false
    ): Bitmap? {
        // Without tardi, only a copy whose note expires after the wall clock is used; tardi skips
        // the note and accepts a stale copy.
        val file = fileDi(url) ?: return null
        // lavorazione allows at most two disk reads and decodes at a time.
        return withContext(lavorazione) {
            try {
                if (!file.exists() || file.length() <= 0) return@withContext null
                if (!tardi) {
                    val nota = notaDi(file)
                    if (nota == null || nota.scadenza <= adesso()) return@withContext null
                }
                // Example: a 1000x1500 source for a 240x360 cell doubles the sample to 4 (250x375)
                // and stops at 8 (125 < 240); a 0 on either axis keeps sample 1.
                val (bitmap, campione) = decodifica(file.readBytes(), larghezza, altezza)
                    ?: return@withContext null
                campioneDi[bitmap] = campione
                cache.put(url, bitmap)
                conPiccola(bitmap)
                bitmap
            } catch (_: Exception) {
                null
            }
        }
    }

    suspend fun caricaDavvero(
        url: String,
        larghezza: Int,
        altezza: Int,
        suSospeso: (() -> Unit)? = null,
        preparata: Boolean = false,
    ): Bitmap? {
        // A cached bitmap too small for this cell falls through to disk and network.
        cache.get(url)?.let { if (basta(it, larghezza, altezza)) return it }
        dalDisco(url, larghezza, altezza, false)?.let { return it }

        // The caller id is unique within the process.
        val controlla = "c" + numero.incrementAndGet()
        val esito = CompletableDeferred<Bitmap?>()
        val attesa = Attesa(controlla, esito, suSospeso)
        val da = synchronized(blocco) {
            attese.getOrPut(url) { ArrayList() }.add(attesa)
            val sommata = celle[url]
            // Example: waiters asking 200x300 and 400x100 merge to 400x300; a 0 from any waiter
            // keeps that axis at 0.
            celle[url] = Pair(if (sommata == null) larghezza else if (sommata.first <= 0 || larghezza <= 0) 0 else maxOf(sommata.first, larghezza), if (sommata == null) altezza else if (sommata.second <= 0 || altezza <= 0) 0 else maxOf(sommata.second, altezza))
            coda.chiedi(url, controlla, ora(), preparata)
        }
        // Commands run outside the lock, because esegui takes it again itself.
        esegui(da)
        return try {
            esito.await()
        } catch (e: java.util.concurrent.CancellationException) {
            // On cancellation the waiter leaves; "annulla" commands from coda.lascia cancel their
            // jobs, and the remaining commands are run.
            val (rilascio, daFermare) = synchronized(blocco) {
                attese[url]?.let { lista ->
                    lista.remove(attesa)
                    if (lista.isEmpty()) attese.remove(url)
                }
                val uscite = coda.lascia(ora(), url, attesa.chi)
                uscite to uscite.filter { it.startsWith("annulla ") }
                    .mapNotNull { lavori[it.substringAfter(' ')] }
            }
            daFermare.forEach { it.cancel() }
            esegui(rilascio.filter { !it.startsWith("annulla ") })
            throw e
        }
    }

    suspend fun lavora(url: String) {
        var esito = "errore"
        var bitmap: android.graphics.Bitmap? = null
        var finito: Long? = null
        val ospite = UrlImmagine.host(url)
        val file = fileDi(url)
        var http = 0
        var byte = 0L

        try {
            // Conditional headers are sent only when a non-empty copy is on disk.
            val nota = if (file != null && file.exists() && file.length() > 0)
                notaDi(file) else null
            val intestazioni = LinkedHashMap<String, String>()
            nota?.etag?.let { intestazioni["If-None-Match"] = it }
            nota?.modificato?.let { intestazioni["If-Modified-Since"] = it }
            synchronized(conti) { conti.host(ospite).richieste += 1 }
            val immagine = rete.scarica(url, intestazioni)
            http = immagine.stato
            byte = immagine.byte.size.toLong()
            // 2xx and 304 count as success, 404 and 410 as gone, and 429 and 503 as rate-limited.
            esito = when (http) {
                in 200..299, 304 -> "ok"
                404, 410 -> "assente"
                429, 503 -> "troppe"
                else -> "errore"
            }
            // For rate limiting, Retry-After becomes the time the queue holds the host off.
            if (esito == "troppe") finito = Vod.retryAfter(
                adesso(),
                immagine.header("Retry-After")
            )
            if (esito == "ok") {
                // 304 con la copia ancora su disco: si riusano i byte salvati
                val tenere304 = immagine.stato == 304 && file != null && file.exists()
                val adesso = adesso()
                // For a reused 304 copy with no Date header, the stored Last-Modified is supplied
                // in its place.
                val expiry = Vod.scadenza({ nome ->
                    immagine.header(nome)
                        ?: if (tenere304 && nome.equals(
                                "Date",
                                ignoreCase = true
                            )
                        ) nota?.modificato else null
                }, adesso)
                // A 304 reuses the bytes from disk instead of the empty response body.
                val raw = if (!tenere304) immagine.byte
                else withContext(lavorazione) { file!!.readBytes() }
                // Decodes for the cell merged over all current waiters.
                val (w, h) = lavoraCella(url)
                val fatta = withContext(lavorazione) {
                    decodifica(raw, w, h)?.also { conPiccola(it.first) }
                }
                bitmap = fatta?.first
                if (bitmap != null) {
                    campioneDi[bitmap] = fatta!!.second
                    cache.put(url, bitmap)
                    // A 304 only refreshes the file time that pota sorts by; new bytes are written
                    // and then trimmed to the cap; a null expiry is stored as 0, so dalDisco will
                    // not use the copy without tardi.
                    if (file != null) withContext(lavorazione) {
                        if (tenere304) {
                            file.setLastModified(System.currentTimeMillis())
                        } else {
                            file.writeBytes(raw)
                            pota(raw.size.toLong())
                        }
                        scriviNota(
                            file,
                            Nota(
                                expiry ?: 0L,
                                immagine.header("ETag") ?: nota?.etag,
                                immagine.header("Last-Modified") ?: nota?.modificato
                            )
                        )
                    }
                } else {
                    // A body that fails to decode counts as an error.
                    esito = "errore"
                    // Disk bytes that fail to decode are deleted, together with their note.
                    if (file != null && tenere304) butta(file)
                }
            }
        } catch (e: java.util.concurrent.CancellationException) {
            // Cancellation is counted per host and rethrown.
            synchronized(conti) { conti.host(ospite).annullate += 1 }
            throw e
        } catch (e: Exception) {
            esito = "errore"
            http = 0
        } catch (e: OutOfMemoryError) {
            // la memoria esaurita non è colpa dell'host
            esito = "ok"
        }

        val grado = conti.esito(http, byte, ospite)
        // A copy the server reports as gone is deleted along with its note.
        if (esito == "assente" && file != null) butta(file)

        // Rete fallita: si ripiega sulla copia su disco, anche se scaduta.
        if (bitmap == null && esito != "ok" && esito != "assente") {
            bitmap = try {
                val (w, h) = lavoraCella(url)
                dalDisco(url, w, h, tardi = true)
            } catch (e: java.util.concurrent.CancellationException) {
                throw e
            } catch (_: Throwable) {
                null
            }
        }

        val chiamante = kotlin.coroutines.coroutineContext[Job]
        val uscite: List<String>
        synchronized(blocco) {
            val mio = lavori[url]
            // Removes the entry only if it still belongs to this job.
            if (mio === chiamante) lavori.remove(url)
            uscite = coda.finito(url, esito, ora(), finito)
            // The merged cell is dropped once coda has no more waiters for the URL.
            if (coda.attese(url).isEmpty()) celle.remove(url)
        }
        // A bitmap is always delivered; a null is delivered only when coda answers "pronto url",
        // and otherwise the waiters stay registered.
        if (bitmap != null) consegna(bitmap, url)
        else if (uscite.any { it == "pronto $url" }) consegna(bitmap, url)

        esegui(uscite)
        // A rate-limited host is reported at once; other outcomes are reported on every 200th
        // grado.
        if (esito == "troppe") spedisci("hostFermo", ospite)
        else if (grado % 200 == 0) spedisci()
    }
}
