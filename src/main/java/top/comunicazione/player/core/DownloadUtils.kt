/*
 * Helpers for downloads, server checks, folders, series labels and layout, grouped under the
 * section headers below. Most functions are pure: callers pass maps, strings and lists and act on
 * the returned value. apri and permesso go through the Context's content resolver, and migra reads
 * and writes a KeyValueStore. The three @Volatile fields are mutable state shared across threads.
 * A download record is built by da, keyed by chiave and picked by prossimo and attivo;
 * esitoRisposta decides how an HTTP reply resumes it.
 */
package top.comunicazione.player.core

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import java.io.ByteArrayOutputStream
import java.io.EOFException
import java.io.File
import java.io.FileOutputStream
import java.io.FilterOutputStream
import java.io.IOException
import java.io.InterruptedIOException
import java.io.StringReader
import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.SocketException
import java.net.URI
import java.net.URLDecoder
import java.net.UnknownHostException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.sign

object DownloadUtils {

    @Volatile
    var rendererMorto = false

    @Volatile
    var ultimoLimite = 10

    /**
     * Both components are star-projected, so readers must cast them to the types they expect.
     */
    @Volatile
    var valore: Pair<*, *>? = null

    // Attese tra un tentativo di connessione e il successivo: 15s/30s/60s/2min/5min
    val ATTESE_CONNESSIONE_MS = longArrayOf(15_000, 30_000, 60_000, 120_000, 300_000)

    /**
     * Every id character outside letters, digits, underscore and hyphen becomes an underscore. The
     * extension is lowercased and stripped of anything but a-z and 0-9, falling back to mp4 when
     * nothing is left. Example: id "a b/1" with ".MKV" gives "a_b_1.mkv".
     */
    fun nomeFile(id: String, estensione: String): String {
        val sicuro = Pattern.compile("[^A-Za-z0-9_-]").matcher(id).replaceAll("_")
        var ext = Pattern.compile("[^a-z0-9]").matcher(estensione.lowercase(Locale.ROOT)).replaceAll("")
        if (ext.isEmpty()) ext = "mp4"
        return "$sicuro.$ext"
    }

    /**
     * Joins list name and index with '#', e.g. ("main", 2) gives "main#2".
     */
    fun profilo(lista: String, i: Int): String = "$lista#$i"

    /**
     * ts is in seconds and is multiplied to milliseconds for Date. "12hrs" selects a 12-hour
     * pattern with an AM/PM marker, which Locale.US renders in English; any other value gives
     * 24-hour HH:mm. The device's default time zone applies.
     */
    fun oraBreve(ts: Long, fmt: String): String {
        val p = if (fmt == "12hrs") "hh:mm a" else "HH:mm"
        return SimpleDateFormat(p, Locale.US).format(Date(ts * 1000))
    }

    fun origine(dns: String): String {
        return try {
            val u = URI(dns.trim())
            val h = u.host ?: return "?"
            val s = u.scheme ?: "http"
            val p = if (u.port > 0) ":${u.port}" else ""
            "$s://$h$p"
        } catch (e: Exception) { "?" }
    }

    /**
     * LinkedHashMap keeps insertion order, so the key order below is the order seen when the map
     * is serialised. http is present only when given, while the other nullable values are stored
     * even as null. A negative dalCambioMs is clamped to 0.
     */
    fun meta(
        chiusura: String, http: Int?, dalCambioMs: Long,
        formato: String?, tipo: String?, via: String?,
        conteggio: Int, contata: Boolean, messaggio: Boolean,
        richiesta: String?,
    ): LinkedHashMap<String, Any?> {
        val m = LinkedHashMap<String, Any?>()
        m["chiusura"] = chiusura
        if (http != null) m["http"] = http
        m["richiesta"] = richiesta
        m["dal_cambio_ms"] = if (dalCambioMs < 0) 0L else dalCambioMs
        m["formato"] = formato
        m["tipo"] = tipo
        m["via"] = via
        m["conteggio"] = conteggio
        m["contata"] = contata
        m["messaggio"] = messaggio
        return m
    }

    /**
     * eof and reset closures count unless the source is adaptive and a plain file. An http closure
     * counts only for a 509 on a manifest request of an adaptive m3u8 source with secDalCambio
     * set. Every other case is false. Example: ("reset", "ts", true, …) gives true; ("eof",
     * "file", true, …) gives false.
     */
    fun contata(
        chiusura: String, formato: String, secAdattivo: Boolean,
        http: Int?, richiesta: String, secDalCambio: Boolean,
    ): Boolean {
        if ((chiusura == "eof" || chiusura == "reset") && !(secAdattivo && formato == "file")) return true
        if (chiusura == "http" && http != null && http == 509 &&
            richiesta == "manifest" && secAdattivo && formato == "m3u8" && secDalCambio) return true
        return false
    }

    // ── Download ────────────────────────────────────────────────────────────────
    fun da(m: Map<*, *>): Scaricato? {
        // If Xui.stringa yields null for any of id, profilo, url, cartella or file, the whole
        // record is null instead of partially built.
        val id = Xui.stringa(m["id"]) ?: return null
        val profilo = Xui.stringa(m["profilo"]) ?: return null
        val url = Xui.stringa(m["url"]) ?: return null
        val cartella = Xui.stringa(m["cartella"]) ?: return null
        val file = Xui.stringa(m["file"]) ?: return null
        // Arguments are positional, so their order must match Scaricato's constructor. Numeric
        // fields go through lungo, so ints, longs, doubles and numeric strings are all accepted.
        // Defaults when absent: extension mp4, size -1, downloaded 0, state in_attesa, created 0,
        // counters 0. serie is true only for a Boolean true, not for the string "true".
        return Scaricato(
            id, profilo,
            Xui.stringa(m["lista"]).orEmpty(), Xui.stringa(m["titoloId"]).orEmpty(),
            Xui.stringa(m["episodio"]),
            m["serie"] == true,
            Xui.stringa(m["nome"]).orEmpty(),
            Xui.stringa(m["stagione"]),
            lungo(m["numero"])?.toInt(),
            Xui.stringa(m["nomeEpisodio"]),
            Xui.stringa(m["locandina"]),
            Xui.stringa(m["categoria"]),
            Xui.stringa(m["estensione"]) ?: "mp4",
            Xui.stringa(m["q"]),
            url, cartella, file,
            lungo(m["durata"]),
            lungo(m["dimensione"]) ?: -1L,
            lungo(m["scaricati"]) ?: 0L,
            Xui.stringa(m["stato"]) ?: "in_attesa",
            Xui.stringa(m["errore"]),
            lungo(m["scadenza"]),
            lungo(m["creato"]) ?: 0L,
            Xui.stringa(m["motivo"]),
            lungo(m["tentativi"])?.toInt() ?: 0,
            lungo(m["attese"])?.toInt() ?: 0,
            lungo(m["occupataDa"]) ?: 0L,
            Xui.stringa(m["uri"]),
            Xui.stringa(m["copiaChiave"]),
            Xui.stringa(m["copiaNome"]),
            Xui.stringa(m["copiaUri"]),
        )
    }

    /**
     * prossimo compares this profile|id key against its skip set, so the same id under two
     * profiles stays distinct.
     */
    fun chiave(v: Scaricato) = "${v.profilo}|${v.id}"

    /**
     * Gives one key per profile by prefixing it with a fixed tag.
     */
    fun chiaveScelta(profilo: String) = "scarica_cartella|$profilo"

    /**
     * Zero-padded year-month-day key from seconds since epoch, in the default time zone.
     * Calendar.MONTH is zero-based, hence the +1.
     */
    fun chiaveGiorno(ts: Long): String {
        val c = Calendar.getInstance()
        c.timeInMillis = ts * 1000
        return "%04d-%02d-%02d".format(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH))
    }

    /** Chiude il gruppo del giorno corrente, se c'è, e lo aggiunge a [gruppi]. */
    fun chiudiGiorno(
        giorno: Ref.ObjectRef<String?>, gruppi: ArrayList<GruppoGiorno>, oggi: String, ieri: String,
        totale: Ref.LongRef, voci: Ref.ObjectRef<List<Registrazione>>,
    ) {
        // A null day means no group is open, so nothing is added. The label comes from string
        // equality with oggi and ieri, else "data". totale and voci are read as they stand, and no
        // ref is reset here.
        val g = giorno.element ?: return
        val tipo = if (g == oggi) "oggi" else if (g == ieri) "ieri" else "data"
        gruppi.add(GruppoGiorno(tipo, g, totale.element, voci.element))
    }

    fun lungo(v: Any?): Long? {
        val testo = when (v) {
            is String -> v
            is Int -> v.toString()
            is Long -> v.toString()
            is Number -> v.toDouble().let { if (it == floor(it) && abs(it) < 1e15) it.toLong().toString() else it.toString() }
            is Boolean -> v.toString()
            else -> null
        }
        return testo?.toDoubleOrNull()?.toLong()
    }

    /** Apre [uri] in scrittura a partire dal byte [da], scartando quanto c'è dopo. */
    fun apri(context: Context, uri: Uri, da: Long): FilterOutputStream {
        // A null descriptor from the resolver is turned into an IOException.
        val pfd = context.contentResolver.openFileDescriptor(uri, "rw") ?: throw IOException("descrittore assente")
        val out = FileOutputStream(pfd.fileDescriptor)
        try {
            // Truncating to da before positioning removes any bytes past the resume point, so
            // appended data never leaves a stale tail. A negative offset means start from 0.
            out.channel.truncate(if (da < 0L) 0L else da)
            out.channel.position(if (da < 0L) 0L else da)
        } catch (e: Exception) {
            // On failure the stream and descriptor are closed before rethrowing. A close error is
            // swallowed, so the original exception is the one that propagates.
            try {
                out.close()
            } catch (e1: Exception) {
            }
            pfd.close()
            throw e
        }
        // Bulk writes go straight to the file stream instead of FilterOutputStream's byte-by-byte
        // default. close shuts the stream first and the descriptor last, so this one object owns
        // both.
        return object : FilterOutputStream(out) {
            override fun write(b: ByteArray, off: Int, len: Int) {
                out.write(b, off, len)
            }

            override fun close() {
                try {
                    out.close()
                } finally {
                    try {
                        pfd.close()
                    } catch (e: Exception) {
                    }
                }
            }
        }
    }

    fun contentRange(valore: String?): Pair<Long?, Long?>? {
        val testo = valore?.trim() ?: return null
        val m = Regex("^bytes\\s+(\\*|(\\d+)-(\\d+))/(\\d+|\\*)$").find(testo) ?: return null
        return m.groupValues[2].toLongOrNull() to m.groupValues[4].toLongOrNull()
    }

    /**
     * A 200 restarts, with Content-Length as size or -1. A 206 appends only when the range start
     * equals the bytes already held; otherwise it restarts. Its total comes from Content-Range,
     * else start plus Content-Length, else -1. Without Content-Range the start defaults to
     * scaricati, so the 206 appends. Any other status, redirects included, becomes Errore.
     * Example: scaricati 500 with "bytes 500-999/1000" gives Accoda(1000), but "bytes 0-999/1000"
     * gives DaCapo(1000).
     */
    fun esitoRisposta(codice: Int, intestazioni: Map<*, *>, scaricati: Long): Scaricati.Ripresa {
        val lunghezza = intestazione("Content-Length", intestazioni)?.trim()?.toLongOrNull()
        return when (codice) {
            200 -> Scaricati.Ripresa.DaCapo(lunghezza ?: -1L)
            206 -> {
                val range = contentRange(intestazione("Content-Range", intestazioni))
                val inizio = range?.first ?: scaricati
                val totale = range?.second ?: lunghezza?.let { it + inizio } ?: -1L
                if (inizio == scaricati) Scaricati.Ripresa.Accoda(totale) else Scaricati.Ripresa.DaCapo(totale)
            }
            416 -> {
                // Completo solo se il server conferma un totale già raggiunto.
                val totale = contentRange(intestazione("Content-Range", intestazioni))?.second
                if (totale != null && scaricati >= totale) Scaricati.Ripresa.Completo else Scaricati.Ripresa.FuoriRange
            }
            else -> Scaricati.Ripresa.Errore(codice)
        }
    }

    /**
     * Picks the page to snap to from start page da, fractional position dell and velocity vel,
     * clamped to 0..max-1. max <= 0 returns 0.
     */
    fun destinazione(da: Int, dell: Float, vel: Float, max: Int): Int {
        if (max <= 0) return 0
        // Lanciato veloce: almeno una pagina nel verso del lancio. Lento: basta un terzo di pagina.
        val diff = dell - da
        // Adding 1 - 1/3 before flooring means a drag of about a third of a page moves one page,
        // keeping the sign of diff. Example: 0.4 gives floor(1.07) = 1, while 0.3 gives
        // floor(0.97) = 0.
        val corsa = (sign(diff) * floor(abs(diff) + 1f - 1f / 3f)).toInt()
        val mira = when {
            // A fling of at least 1500 either way moves at least one page past floor(|diff|) in
            // its direction. If the drag went the opposite way, it stays at da. Example: da 2,
            // dell 2.1, vel 2000 gives max(0, 1) = 1, so page 3; the same with dell 1.9 stays on
            // 2.
            vel >= 1500f -> if (diff < 0f) 0 else maxOf(corsa, floor(diff).toInt() + 1)
            vel <= -1500f -> if (diff > 0f) 0 else minOf(corsa, -(floor(-diff).toInt() + 1))
            else -> corsa
        }
        return (da + mira).coerceIn(0, max - 1)
    }

    /**
     * Pages to the right of the current position are positive. Example: posizione 1.5, width 400,
     * indice 2 gives 200.
     */
    fun scostamentoPx(posizione: Float, larghezzaPx: Float, indice: Int) =
        (indice - posizione) * larghezzaPx

    /**
     * Each density-scaled term is truncated separately before summing. Example: density 2, extra
     * 0, base 100, conRiga true gives 100 + 80 + 74 + 0 + 10 = 264.
     */
    fun altezza(densita: Float, extra: Int, base: Int, conRiga: Boolean): Int =
        base + (40 * densita).toInt() + (if (conRiga) (32 * densita).toInt() + 10 else 0) +
            (if (extra > 0) extra + 10 else 0) + 10

    fun idFilm(streamId: String) = "film:$streamId"

    /**
     * Keys are matched by exact equality, so the case must match the stored name. The value is
     * cast, so it must be a String or null.
     */
    fun intestazione(nome: String, headers: Map<*, *>): String? =
        headers.entries.firstOrNull { it.key == nome }?.value as String?

    fun formato(url: String): String {
        // Only the part before any '?' counts, lowercased. Example: "x/LIVE.M3U8?t=1" gives m3u8,
        // "a.ts" gives ts and "a.mkv" gives file.
        val s = url.substringBefore('?', url).lowercase(Locale.ROOT)
        if (s.endsWith(".ts")) return "ts"
        if (!s.endsWith(".m3u8") && !s.endsWith(".m3u")) return "file"
        return "m3u8"
    }

    /**
     * For an m3u8 source, a percent-decoded URL ending in a playlist extension is a manifest, and
     * anything else is a segment. A decoding failure falls back to the raw url. Other types, or a
     * null or empty url, give flusso.
     */
    fun richiesta(tipo: String, url: String?): String {
        if (tipo == "m3u8" && !url.isNullOrEmpty()) {
            val decodificato = try { URLDecoder.decode(url, "UTF-8") } catch (e: Exception) { url }
            return if (formato(decodificato) == "m3u8") "manifest" else "pezzo"
        }
        return "flusso"
    }

    /**
     * Labels a failure for contata. No check gives null. A status of 400 or more gives http; a
     * lower status gives null. Without a status, exceptions are examined only when daEccezioni
     * holds.
     */
    fun tipo(http: Int?, errori: List<Throwable>, controlla: Boolean, daEccezioni: Boolean): String? {
        if (!controlla) return null
        if (http != null) return if (http >= 400) "http" else null
        if (!daEccezioni) return null
        // Errori di rete veri e propri: non si classificano.
        if (errori.any {
                // Interrupted I/O (timeouts included), refused connections, unknown hosts and
                // missing routes return null before eof or reset are tested. So a list holding
                // both a timeout and an EOF gives null.
                it is InterruptedIOException || it is ConnectException ||
                    it is UnknownHostException || it is NoRouteToHostException
            }) return null
        // Message matching ignores case, so any exception whose text reports an unexpected end of
        // stream also counts as eof.
        if (errori.any { it is EOFException || (it.message ?: "").contains("unexpected end of stream", true) }) return "eof"
        if (errori.any { it is SocketException && (it.message ?: "").contains("reset", true) }) return "reset"
        return null
    }

    /**
     * The extension is compared in lowercase. Unknown extensions, mp4 included, give video/mp4.
     */
    fun mime(estensione: String): String = when (estensione.lowercase(Locale.ROOT)) {
        "ts" -> "video/mp2t"
        "avi" -> "video/x-msvideo"
        "m4v" -> "video/x-m4v"
        "mkv" -> "video/x-matroska"
        "mov" -> "video/quicktime"
        "webm" -> "video/webm"
        else -> "video/mp4"
    }

    /**
     * Uses decimal units (1000-based) and Italian formatting, so decimals use a comma. Sizes of 0
     * or less give "0 B". Under 50,000 bytes gives whole KB with a minimum of 1. From 1e9 gives GB
     * with one decimal. From 100 MB gives whole MB; otherwise MB with one decimal. Example: 300
     * gives "1 KB", 1,234,567 gives "1,2 MB" and 250,000,000 gives "250 MB".
     */
    fun testoSpazio(byte: Long): String {
        val gb = byte.toDouble() / 1e9
        val mb = byte.toDouble() / 1e6
        if (byte <= 0L) return "0 B"
        if (byte < 50_000L) return String.format(Locale.ITALY, "%d KB", maxOf(byte / 1000, 1L))
        if (gb >= 1.0) return String.format(Locale.ITALY, "%.1f GB", gb)
        if (mb >= 100.0) return String.format(Locale.ITALY, "%d MB", byte / 1_000_000)
        return String.format(Locale.ITALY, "%.1f MB", mb)
    }

    /**
     * Stricter than lungo: Numbers truncate, and a trimmed string must be an optional minus
     * followed by digits. Decimal text, null and booleans give 0 rather than null.
     */
    fun numero(v: Any?): Long = when (v) {
        is Number -> v.toLong()
        is String -> v.trim().let { if (Pattern.compile("-?\\d+").matcher(it).matches()) it.toLong() else 0L }
        else -> 0L
    }

    /**
     * Counts only the state in_corso, not the wider set attivo accepts.
     */
    fun inCorso(voci: List<Scaricato>) = voci.count { it.stato == "in_corso" }

    /**
     * Any download paused for guarda or sposta blocks the queue and returns null.
     */
    fun prossimo(voci: List<Scaricato>, salta: HashSet<String>): Scaricato? {
        if (voci.any { it.stato == "in_pausa" && (it.motivo == "guarda" || it.motivo == "sposta") }) return null
        // While any download is active, only active ones are eligible. The first in list order
        // outside salta wins, or null if all are skipped; waiting ones are never used as a
        // fallback.
        voci.filter { attivo(it) }.let { if (it.isNotEmpty()) return it.firstOrNull { v -> chiave(v) !in salta } }
        // With nothing active, the oldest in_attesa by creato outside salta is chosen; on equal
        // creato the earlier one in the list wins.
        return voci.filter { it.stato == "in_attesa" && chiave(it) !in salta }
            .minByOrNull { it.creato }
    }

    /**
     * Pauses count as active only for motivo sistema or rete; other pause reasons do not.
     */
    fun attivo(v: Scaricato) =
        v.stato == "in_corso" || v.stato == "in_attesa_connessione" ||
            (v.stato == "in_pausa" && (v.motivo == "sistema" || v.motivo == "rete"))

    // ── DNS ─────────────────────────────────────────────────────────────────────
    fun testo(categoria: String) = when (categoria) {
        "credenziali" -> "Credenziali non valide"
        "non_abilitato" -> "Questo account non è abilitato per l'app"
        "account_non_attivo" -> "Account non attivo"
        else -> "Server non raggiungibili"
    }

    /**
     * Puts n into the {n} placeholder of the fixed message.
     */
    fun testoLimite(n: Int): String =
        "Questa lista è già su {n} dispositivi: rimuovila da uno per aggiungerla qui.".replace("{n}", n.toString())

    /**
     * "http NNN" outcomes add their code and "auth 0" is kept as is. "account non attivo" and
     * "risposta non valida" are tested directly later. Any other text goes to altri, once each in
     * first-seen order.
     */
    fun classifica(esiti: List<String>): AccessoDns.Classifica {
        val codici = mutableListOf<String>()
        val altri = linkedSetOf<String>()
        for (e in esiti) {
            val codice = Regex("^http (\\d+)$").find(e)
            when {
                codice != null -> codici += codice.groupValues[1]
                e == "auth 0" -> codici += "auth 0"
                e == "account non attivo" -> {
                }
                e == "risposta non valida" -> {
                }
                else -> altri += e
            }
        }
        // The checks run in priority order: an inactive account first, then any 464, then
        // credentials.
        if ("account non attivo" in esiti)
            return AccessoDns.Classifica("account_non_attivo", "account non attivo")
        if (codici.contains("464"))
            return AccessoDns.Classifica("non_abilitato", "DNS non consentito (464)")
        val tot = codici.size + if ("risposta non valida" in esiti) 1 else 0
        // Only codes and invalid responses enter tot, so one invalid response makes codici.size
        // differ from it; free-text outcomes do not affect this test. Example: ["http 512", "auth
        // 0"] gives credenziali "(512, auth 0)", while ["http 512", "risposta non valida"] falls
        // through.
        if (tot > 0 && codici.size == tot && codici.all { it == "512" || it == "auth 0" }) {
            return AccessoDns.Classifica(
                "credenziali",
                "credenziali non valide (${codici.distinct().joinToString(", ")})",
            )
        }
        // The detail lists codes other than 512 and auth 0 once each, then the invalid-response
        // note, then other texts. Empty input adds "nessun server". Example: ["http 503",
        // "timeout"] gives "server non raggiungibili (503, timeout)".
        val dettagli = mutableListOf<String>()
        dettagli += codici.filter { it != "512" && it != "auth 0" }.distinct()
        if ("risposta non valida" in esiti) dettagli += "risposta non valida"
        dettagli += altri
        if (esiti.isEmpty()) dettagli += "nessun server"
        return AccessoDns.Classifica(
            "non_raggiungibili",
            "server non raggiungibili (${dettagli.joinToString(", ")})",
        )
    }

    // ── Collegamento ────────────────────────────────────────────────────────────
    fun eUrlCollega(url: String): Boolean =
        url.startsWith("https://player.example/collega") || url.startsWith("http://player.example/collega")

    /**
     * Looks between '?' and '#' for the first '&'-separated part named c. Its value is
     * percent-decoded, with the raw text kept on a bad escape, then normalised by Vod.normalizza.
     * No query or no c gives null. A bare "c" without '=' yields an empty code.
     */
    fun codiceDaUrl(url: String): String? {
        for (parte in url.substringAfter("?", "").substringBefore("#").split("&")) {
            if (parte.substringBefore("=") == "c") {
                val codice = try {
                    URLDecoder.decode(parte.substringAfter("=", ""), "UTF-8")
                } catch (e: Exception) {
                    parte.substringAfter("=", "")
                }
                return Vod.normalizza(codice)
            }
        }
        return null
    }

    /**
     * Whitespace and trailing '=' are removed. Each character adds 6 bits to the accumulator, and
     * whenever 8 or more are pending the top 8 leave as one byte; leftover bits are dropped. A
     * character outside the standard alphabet, such as '-', '_' or an inner '=', returns an empty
     * string. Example: "TWE=" gives "Ma".
     */
    fun decodeBase64(testo: String?): String {
        if (testo.isNullOrEmpty()) return ""
        val pulito = testo.filterNot { it.isWhitespace() }.trimEnd('=')
        val out = ByteArrayOutputStream()
        var buffer = 0
        var bits = 0
        for (c in pulito) {
            val v = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".indexOf(c)
            if (v < 0) return ""
            buffer = (buffer shl 6) or v
            bits += 6
            if (bits >= 8) {
                bits -= 8
                out.write((buffer shr bits) and 0xff)
            }
        }
        return try { String(out.toByteArray(), Charsets.UTF_8) } catch (e: Exception) { "" }
    }

    // ── SAF ─────────────────────────────────────────────────────────────────────
    fun saf(chiave: String) = chiave.startsWith("saf:")

    /**
     * The same "saf:" prefix is tested by saf and stripped by permesso and nome.
     */
    fun daAlbero(albero: String) = "saf:$albero"

    /**
     * True only when a persisted permission matches this exact URI with both read and write
     * granted. Any parse or resolver failure gives false.
     */
    fun permesso(context: Context, chiave: String): Boolean = try {
        val uri = Uri.parse(chiave.removePrefix("saf:"))
        context.contentResolver.persistedUriPermissions.any {
            it.uri == uri && it.isWritePermission && it.isReadPermission
        }
    } catch (e: Exception) { false }

    // ── Diretta ─────────────────────────────────────────────────────────────────
    fun prog(v: Any?): Diretta.Prog? {
        // An entry needs an object with a non-blank t. img and d turn blank into null, i, f and
        // cat pass through, and the last field is always null here.
        val m = Xui.obj(v) ?: return null
        val t = Xui.stringa(m["t"]) ?: return null
        if (t.isBlank()) return null
        return Diretta.Prog(
            t,
            Xui.stringa(m["i"]),
            Xui.stringa(m["f"]),
            Xui.stringa(m["img"])?.takeIf { it.isNotBlank() },
            Xui.stringa(m["cat"]),
            Xui.stringa(m["d"])?.takeIf { it.isNotBlank() },
            null,
        )
    }

    fun idEpisodio(ep: String) = "episodio:$ep"

    /**
     * A relative path whose middle segment is serie or film, chosen by the flag.
     */
    fun percorso(id: String, serie: Boolean) = "_bo/correlati/${if (serie) "serie" else "film"}/$id"

    // ── Correlati ───────────────────────────────────────────────────────────────
    fun leggi(linea: String): Correlati.Risposta? {
        // Lines that are not JSON objects, or lack an id, give null.
        val riga = Xui.obj(Xui.parse(linea)) ?: return null
        val id = Xui.stringa(riga["id"]) ?: return null
        // Numeric id text is normalised through Double, so "12.0" becomes "12"; non-numeric ids
        // are kept unchanged.
        val idNorm = id.toDoubleOrNull()?.toLong()?.toString() ?: id
        val v = Xui.stringa(riga["v"]) ?: ""
        val chiaveR = Xui.stringa(riga["chiave"]) ?: ""
        val fonte = Xui.stringa(riga["fonte"])
        // A missing voci array gives an empty list. Non-object entries, and any that Xui.voceDa
        // rejects, are dropped.
        val voci = (Xui.arr(riga["voci"]) ?: emptyList())
            .mapNotNull { it as? Map<*, *> }
            .mapNotNull { Xui.voceDa(it) }
        return Correlati.Risposta(v, idNorm, chiaveR, fonte, voci)
    }

    fun scegli(
        risposta: Correlati.Risposta?,
        serie: Boolean,
        categorieVieteSet: Set<String>,
        nomiCat: Map<String, String>,
        film: String?,
        chiaveContesto: String?,
    ): List<Correlati.Correlato> {
        // Keeps items in response order, stopping at 8. It skips the entry whose non-empty key
        // equals chiaveContesto, any entry with a variant whose id equals film, and any for which
        // Xui.titoli returns no title. The category name may be null when nomiCat lacks the id.
        risposta ?: return emptyList()
        val out = ArrayList<Correlati.Correlato>()
        for (voce in risposta.voci) {
            if (out.size >= 8) break
            if (chiaveContesto != null && voce.chiave.isNotEmpty() && voce.chiave == chiaveContesto) continue
            val idCorr = film
            if (idCorr != null && voce.varianti.any { it.id == idCorr }) continue
            val t = Xui.titoli(listOf(voce), if (serie) "serie" else "film", categorieVieteSet, nomiCat)
                .firstOrNull() ?: continue
            out += Correlati.Correlato(t, voce, nomiCat[t.categoryId])
        }
        return out
    }

    /**
     * Unparsable text, a non-object root or a missing cast array give an empty list. Each member's
     * name is name, then original_name, then empty, and empty names are dropped. A non-empty
     * profile_path is appended to a fixed image base; otherwise there is no photo.
     */
    fun castDa(json: String): List<Tmdb.Attore> {
        val m = try {
            Json.Lettore(StringReader(json)).valore() as? Map<*, *>
        } catch (e: Exception) {
            null
        } ?: return emptyList()
        val cast = m["cast"] as? List<*> ?: emptyList<Any?>()
        return cast.mapNotNull { it as? Map<*, *> }.map { a ->
            val nome = Xui.stringa(a["name"]) ?: Xui.stringa(a["original_name"]) ?: ""
            val foto = Xui.stringa(a["profile_path"])
            Tmdb.Attore(nome, if (!foto.isNullOrEmpty()) "https://image.tmdb.org/t/p/w500$foto" else null)
        }.filter { it.nome.isNotEmpty() }
    }

    /**
     * The order is fixed: PREFERITI and GUARDA always come first. TRAILER follows when requested.
     * EPISODI is added only for series with the button enabled, SCARICA only for non-series, and
     * CORRELATI last. Example: a film with trailer and download gives PREFERITI, GUARDA, TRAILER,
     * SCARICA.
     */
    fun pillole(serie: Boolean, trailer: Boolean, correlati: Boolean, tastoEpisodi: Boolean, scarica: Boolean): List<SchedaModernoStato.Pillola> {
        val out = mutableListOf<SchedaModernoStato.Pillola>()
        out += SchedaModernoStato.Pillola.PREFERITI
        out += SchedaModernoStato.Pillola.GUARDA
        if (trailer) out += SchedaModernoStato.Pillola.TRAILER
        if (serie && tastoEpisodi) out += SchedaModernoStato.Pillola.EPISODI
        if (!serie && scarica) out += SchedaModernoStato.Pillola.SCARICA
        if (correlati) out += SchedaModernoStato.Pillola.CORRELATI
        return out
    }

    /**
     * Blank or null parts are skipped, and the version id is used when both are missing. Example:
     * q "hd", categoria "Azione" gives "HD · Azione".
     */
    fun nomeVersione(v: Versione): String {
        val q = v.q?.takeIf { !it.isBlank() }?.uppercase(Locale.ROOT)
        val categoria = v.categoria?.takeIf { !it.isBlank() }
        return listOfNotNull(q, categoria).joinToString(" · ").ifEmpty { v.id }
    }

    // ── Serie ───────────────────────────────────────────────────────────────────
    fun primoEpisodio(stagioni: Map<String, List<Episodio>>): Episodio? {
        // Seasons sort numerically, with non-numeric keys after all numeric ones. The first season
        // with any episode gives its lowest-numbered one, so empty seasons are passed over.
        for (stagione in stagioni.keys.sortedWith(compareBy { it.toIntOrNull() ?: Int.MAX_VALUE })) {
            val episodio = stagioni[stagione]?.sortedWith(compareBy { it.numero })?.firstOrNull()
            if (episodio != null) return episodio
        }
        return null
    }

    fun etichettaPlay(
        stagioni: Map<String, List<Episodio>>,
        riprese: List<Ripresa>,
        serieId: String,
        stagioneScelta: String?,
    ): SerieScheda.Etichetta {
        // Only the first resume entry for this series that names an episode is used. It applies
        // only if that episode exists in stagioni and, when a season is chosen, belongs to it.
        val ripresa = riprese.firstOrNull { it.itemId == serieId && it.episodeId != null }
        val episodeId = ripresa?.episodeId
        val episodio = if (episodeId != null) stagioni.values.flatten().firstOrNull { it.id == episodeId } else null
        if (ripresa != null && episodio != null) {
            val stagione = episodio.stagione
            if (stagioneScelta == null || stagione == stagioneScelta) {
                val tempo = ripresa.resumeTime
                // Positions of 5 s or less, and those Vod.finito calls finished, are not resumed.
                // Example: resumeTime 600 gives a resume label carrying 600000 ms.
                val secondi = if (tempo <= 5L || Vod.finito(tempo, ripresa.duration)) null else tempo
                if (secondi != null) {
                    return SerieScheda.Etichetta(
                        "Riprendi S{s}:E{e}".replace("{s}", stagione).replace("{e}", episodio.numero.toString()),
                        episodio, secondi * 1000, true,
                    )
                }
                // When there is nothing to resume, the following episode is offered, but only if
                // it lies in the chosen season.
                val successivo = Vod.successivo(stagioni, stagione, episodio.id)
                if (successivo != null && (stagioneScelta == null || successivo.stagione == stagioneScelta)) {
                    return SerieScheda.Etichetta(
                        "Play S{s}:E{e}".replace("{s}", successivo.stagione).replace("{e}", successivo.numero.toString()),
                        successivo, 0L, false,
                    )
                }
            }
        }
        // The fallback is the lowest-numbered episode of the chosen season, else primoEpisodio.
        // The label is plain "Play" when no episode exists.
        val primo = stagioneScelta?.let { stagioni[it] }?.minByOrNull { it.numero } ?: primoEpisodio(stagioni)
        return SerieScheda.Etichetta(
            if (primo != null) "Play S{s}:E{e}".replace("{s}", primo.stagione).replace("{e}", primo.numero.toString()) else "Play",
            primo, 0L, false,
        )
    }

    /**
     * Only ids of 6 or more letters, digits, underscores or hyphens produce an app URI; others
     * give null.
     */
    fun uriApp(id: String): String? =
        if (Pattern.compile("^[A-Za-z0-9_-]{6,}$").matcher(id).matches()) "vnd.youtube:$id" else null

    // ── Play ────────────────────────────────────────────────────────────────────
    fun scelta(scelta: String?, lista: List<PlayerEsterno.App>, abilitato: Boolean): PlayerEsterno.Scelta {
        // Nessuna app esterna: resta il player interno.
        if (lista.isEmpty()) return PlayerEsterno.Scelta(PlayerEsterno.Caso.NESSUNO, false, null, null, false, false)
        // When external players are disabled, a single app's name is still reported but none is
        // selected.
        val caso = if (lista.size == 1) PlayerEsterno.Caso.UNO else PlayerEsterno.Caso.PIU
        if (!abilitato) return PlayerEsterno.Scelta(caso, false, null, if (caso == PlayerEsterno.Caso.UNO) lista[0].nome else null, false, true)
        // With no saved choice the first app is taken. A saved package no longer listed leaves app
        // null, which leads to the result below.
        val app = if (scelta != null) lista.firstOrNull { it.pacchetto == scelta } else lista[0]
        // L'app salvata non è più tra quelle disponibili.
        if (app == null) return PlayerEsterno.Scelta(caso, false, null, null, true, true)
        return PlayerEsterno.Scelta(caso, true, app.pacchetto, app.nome, false, true)
    }

    /**
     * Index into opzioni: 0 is the internal player and app i is at 1 + i. Disabled or empty lists
     * give 0. An unmatched or null choice gives 1, the first app.
     */
    fun indiceOpzione(scelta: String?, lista: List<PlayerEsterno.App>, abilitato: Boolean): Int {
        if (!abilitato || lista.isEmpty()) return 0
        val i = lista.indexOfFirst { it.pacchetto == scelta }
        return if (i < 0) 1 else 1 + i
    }

    /**
     * The internal entry comes first, which is the offset indiceOpzione relies on.
     */
    fun opzioni(lista: List<PlayerEsterno.App>) = listOf("Interno") + lista.map { it.nome }

    // ── Profili ─────────────────────────────────────────────────────────────────
    /** Indici delle liste che hanno ancora posto per un profilo (meno di 5). */
    fun conPosto(liste: List<Pair<String, List<Profilo>>>): List<Int> =
        liste.indices.filter { liste[it].second.size < 5 }

    /**
     * Each list contributes at most 5 entries tagged with its index. The list name is attached
     * only when there are several lists. A trailing entry with index -1 and no profile is added
     * while any list has fewer than 5 profiles.
     */
    fun voci(liste: List<Pair<String, List<Profilo>>>): List<ProfiliListe.Voce> {
        val piuListe = liste.size > 1
        val out = liste.flatMapIndexed { i, (nome, profili) ->
            profili.take(5).map { profilo -> ProfiliListe.Voce(i, profilo, if (piuListe) nome else null) }
        }
        if (conPosto(liste).isNotEmpty()) return out + ProfiliListe.Voce(-1, null, null)
        return out
    }

    /**
     * Walks the stack from its last element down. Ordinals 16, 19, 9, 10 and 11 are passed over,
     * and the first other page decides the result; for ordinal 5 the home tab decides. Unlisted
     * ordinals, or a stack of only skipped pages, give PROFILO. Matching is by ordinal, so
     * reordering Pagina's constants changes this mapping.
     */
    fun voceOrigine(pagine: List<Pagina>, schedaHome: HomeStato.Scheda): HomeStato.Voce {
        // Si risale la pila delle pagine fino alla prima che decide la voce.
        for (pagina in pagine.asReversed()) {
            when (pagina.ordinal) {
                15 -> return HomeStato.Voce.ARCHIVIO
                16, 19, 9, 10, 11 -> continue
                20 -> return HomeStato.Voce.XXX
                5 -> return if (schedaHome == HomeStato.Scheda.CERCA) HomeStato.Voce.CERCA else HomeStato.Voce.HOME
                6 -> return HomeStato.Voce.DIRETTE
                7 -> return HomeStato.Voce.FILM
                8 -> return HomeStato.Voce.SERIE
                else -> return HomeStato.Voce.PROFILO
            }
        }
        return HomeStato.Voce.PROFILO
    }

    // ── Sfondo ──────────────────────────────────────────────────────────────────
    fun rettangolo(l: Int, h: Int, maxLato: Int, cornice: Int): SfondoScheda.Rettangolo? {
        // Non-positive sizes and images taller than wide are rejected.
        if (l <= 0 || h <= 0 || maxLato <= 0 || cornice <= 0 || h > l) return null
        // Scales to fit both maxLato and cornice, rounding half up and capping at each limit.
        // Example: 1920×1080 into 960 and 400 gives scale min(0.5, 0.370), so 711×400 with sx 249.
        val scala = minOf(maxLato.toDouble() / l, cornice.toDouble() / h)
        val nuovoL = minOf(maxLato, floor(l * scala + 0.5).toInt())
        val nuovoH = minOf(cornice, floor(h * scala + 0.5).toInt())
        val sx = maxLato - nuovoL
        // The last two values are 18% of the new width and height, rounded. They are capped by sx
        // and by the vertical room left: in the example, min(128, 249) = 128 and min(72, 0) = 0.
        return SfondoScheda.Rettangolo(
            sx, nuovoL, nuovoH,
            minOf(floor(nuovoL * 0.18 + 0.5).toInt(), sx),
            minOf(floor(nuovoH * 0.18 + 0.5).toInt(), cornice - nuovoH),
        )
    }

    // ── Cartelle ────────────────────────────────────────────────────────────────
    fun idAlbero(docUri: String): String? {
        // Takes the segment after /tree/ up to any /document/. A URI without /tree/ gives null.
        val id = docUri.substringAfter("/tree/", "").substringBefore("/document/")
        if (id.isEmpty()) return null
        // Il «+» viene protetto perché non diventi uno spazio.
        return try {
            // Example: "primary%3AFilm" gives "primary:Film".
            URLDecoder.decode(id.replace("+", "%2B"), "UTF-8")
        } catch (e: Exception) { id }
    }

    /**
     * The text before the first colon is the volume: primary maps to the emulated internal root,
     * and any other volume to /storage/<volume>. No colon gives null, and an empty path gives the
     * root alone. Example: "ABCD:Film/x" gives "/storage/ABCD/Film/x".
     */
    fun percorsoDiUnDocumento(id: String): String? {
        val volume = id.substringBefore(':', "")
        if (volume.isEmpty()) return null
        val relativo = id.substringAfter(':', id)
        val radice = if (volume.equals("primary", true)) "/storage/emulated/0" else "/storage/$volume"
        return if (relativo.isEmpty()) radice else "$radice/$relativo"
    }

    /**
     * Index 0 is always interna. Otherwise usb is chosen when disco or uuid contains "usb" in any
     * case, else sd.
     */
    fun tipoVolume(idx: Int, disco: String?, uuid: String): String = when {
        idx == 0 -> "interna"
        disco?.contains("usb", true) == true || uuid.contains("usb", true) -> "usb"
        else -> "sd"
    }

    /**
     * Parts are joined with joinToString's default ", ". A SAF key whose authority contains
     * downloads reads as internal Download. Other SAF keys become the storage name plus the tree
     * id's path segments, or "Cartella scelta" when the id or volume is missing. Every non-primary
     * volume reads as Scheda SD. Example: "primary:Film/Serie" gives "Memoria interna, Film,
     * Serie".
     */
    fun nome(chiave: String, diInternaDa: (String) -> String?): String {
        if (chiave == "pubblica:download") return listOf("Memoria interna", "Download").joinToString()
        if (chiave == "pubblica:film") return listOf("Memoria interna", "Film").joinToString()
        if (saf(chiave)) {
            val albero = chiave.removePrefix("saf:")
            val idAlber = idAlbero(albero) ?: return "Cartella scelta"
            if (albero.substringAfter("content://", "")
                    .substringBefore('/').contains("downloads")) return listOf("Memoria interna", "Download").joinToString()
            val volume = idAlber.substringBefore(':', "").ifEmpty { return "Cartella scelta" }
            val supporto = if (volume.equals("primary", true)) "Memoria interna" else "Scheda SD"
            val percorsoP = idAlber.substringAfter(':', idAlber).split('/').filter { it.isNotBlank() }
            return (listOf(supporto) + percorsoP).joinToString()
        }
        val tipo = diInternaDa(chiave)
        return when (tipo) {
            "interna" -> listOf("Memoria interna", "Cartella dell'app").joinToString()
            "sd" -> listOf("Scheda SD", "Cartella dell'app").joinToString()
            "usb" -> listOf("Memoria USB", "Cartella dell'app").joinToString()
            else -> "Cartella dell'app"
        }
    }

    /** Cartelle pubbliche (file) in Download o in Film. */
    fun cartellaPubblicaFile(chiave: String, percorso: String): File {
        // Only pubblica:film selects Movies; every other key uses Downloads.
        val tipo = if (chiave == "pubblica:film") Environment.DIRECTORY_MOVIES
            else Environment.DIRECTORY_DOWNLOADS
        // getExternalStoragePublicDirectory is deprecated from API 29, and the annotation silences
        // that warning.
        @Suppress("DEPRECATION")
        return File(Environment.getExternalStoragePublicDirectory(tipo), percorso)
    }

    /** Su Android 10+ le pubbliche passano da MediaStore; sotto, file diretto. */
    fun pubblicaConMediaStore(): Boolean = Build.VERSION.SDK_INT >= 29

    // ── Stile chiavi migrate ────────────────────────────────────────────────────
    fun migra(helper: KeyValueStore) {
        // The marker is written only at the end, so a run that throws earlier repeats on the next
        // call. Each step copies only where the new key is missing, so a repeat does not
        // overwrite.
        if (helper.get("stile_chiavi_migrate") != null) return
        // 1) vecchia chiave di stile → stile_moderno (se quella nuova non esiste)
        val campoPlain = helper.get(ChiaviStoriche.STILE)
        if (campoPlain != null && helper.get("stile_moderno") == null) {
            helper.set("stile_moderno", campoPlain)
        }
        // 2) stringhe JSON: playlistsData, selectedPlaylist
        for (chiave in listOf("playlistsData", "selectedPlaylist")) {
            // Values that fail to parse are skipped, and only changed values are re-serialised and
            // written back.
            val raw = helper.get(chiave) ?: continue
            val valore = try { Xui.parse(raw) } catch (e: Exception) { continue }
            val (nuovo, cambiato) = voce(valore)
            if (cambiato) helper.set(chiave, Xui.serializza(nuovo))
        }
        helper.set("stile_chiavi_migrate", "1")
    }

    /**
     * Returns a copy and leaves the input unmodified. Lists are walked element by element. A map
     * gains stileModerno from the legacy field when only the legacy one exists, at top level and
     * in each object under datiProfili; the legacy field is kept. Other nested maps are not
     * visited. The Boolean reports whether anything was added.
     */
    fun voce(v: Any?): Pair<Any?, Boolean> {
        if (v is List<*>) {
            var cambiato = false
            val out = v.map { val (vv, c) = voce(it); if (c) cambiato = true; vv }
            return out to cambiato
        }
        val m = v as? Map<*, *> ?: return v to false
        var cambiato = false
        val nuovo = LinkedHashMap<Any?, Any?>(m)
        val plain = ChiaviStoriche.CAMPO_STILE
        if (nuovo.containsKey(plain) && !nuovo.containsKey("stileModerno")) {
            nuovo["stileModerno"] = nuovo[plain]
            cambiato = true
        }
        val dati = nuovo["datiProfili"]
        if (dati is Map<*, *>) {
            val nuoviDati = LinkedHashMap<Any?, Any?>()
            for ((chiave, profilo) in dati) {
                if (profilo is Map<*, *>) {
                    val nuovoPro = LinkedHashMap<Any?, Any?>(profilo)
                    if (nuovoPro.containsKey(plain) && !nuovoPro.containsKey("stileModerno")) {
                        nuovoPro["stileModerno"] = nuovoPro[plain]
                        cambiato = true
                    }
                    nuoviDati[chiave] = nuovoPro
                } else {
                    nuoviDati[chiave] = profilo
                }
            }
            nuovo["datiProfili"] = nuoviDati
        }
        return nuovo to cambiato
    }

    /**
     * Needs an origin label. Then it is true either when schedaStatoNonNull holds without
     * mostraAltriPulsanti, or when schedaModernoEffettivo is set.
     */
    fun mostra(
        labelOrigine: String?, schedaStatoNonNull: Boolean, mostraAltriPulsanti: Boolean, schedaModernoEffettivo: Boolean,
    ): Boolean = labelOrigine != null && ((schedaStatoNonNull && !mostraAltriPulsanti) || schedaModernoEffettivo)
}
