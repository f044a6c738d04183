package top.comunicazione.player.core

import java.io.Reader
import java.io.StringReader
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import java.net.URLEncoder
import java.text.Normalizer
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * Aiuti per il pannello (player_api.php e gli indirizzi dei flussi) e per i JSON letti con
 * [Json.Lettore]: oggetti come mappe, array come liste, numeri come Long o Double.
 */
object Xui {

    // ── JSON ────────────────────────────────────────────────────────────────────

    /** Il valore come testo: stringhe, numeri (gli interi senza decimali) e booleani. */
    @JvmStatic
    fun stringa(v: Any?): String? = when (v) {
        is String -> v
        is Int, is Long -> v.toString()
        is Number -> v.toDouble().let { if (it == Math.floor(it) && Math.abs(it) < 1e15) it.toLong().toString() else it.toString() }
        is Boolean -> v.toString()
        else -> null
    }

    @Suppress("UNCHECKED_CAST")
    @JvmStatic
    fun obj(v: Any?): Map<String, Any?>? = v as? Map<String, Any?>

    fun arr(v: Any?): List<Any?>? = v as? List<Any?>

    /** Il testo JSON di mappe, liste, testi, numeri e booleani. */
    fun serializza(v: Any?): String = StringBuilder().also { scrivi(it, v) }.toString()

    private fun scrivi(b: StringBuilder, v: Any?) {
        when (v) {
            null -> b.append("null")
            is String -> testo(b, v)
            is Boolean, is Int, is Long -> b.append(v.toString())
            is Number -> v.toDouble().let { if (it.isNaN() || it.isInfinite()) b.append("null") else b.append(stringa(it)) }
            is Map<*, *> -> {
                b.append('{')
                var primo = true
                for ((k, x) in v) {
                    if (!primo) b.append(',')
                    primo = false
                    testo(b, k.toString()); b.append(':'); scrivi(b, x)
                }
                b.append('}')
            }
            is Iterable<*> -> {
                b.append('[')
                v.forEachIndexed { i, x -> if (i > 0) b.append(','); scrivi(b, x) }
                b.append(']')
            }
            is Array<*> -> scrivi(b, v.toList())
            else -> testo(b, v.toString())
        }
    }

    private fun testo(b: StringBuilder, s: String) {
        b.append('"')
        for (c in s) when {
            c == '"' -> b.append("\\\"")
            c == '\\' -> b.append("\\\\")
            c == '\n' -> b.append("\\n")
            c == '\r' -> b.append("\\r")
            c == '\t' -> b.append("\\t")
            c < ' ' -> b.append("\\u%04x".format(c.code))
            else -> b.append(c)
        }
        b.append('"')
    }

    /** Il valore JSON di [testo]; null per un testo assente. Un JSON non valido lancia. */
    fun parse(testo: String?): Any? = testo?.let { Json.Lettore(StringReader(it)).valore() }

    /** Legge un array JSON elemento per elemento, senza tenerlo tutto in memoria. */
    fun perElementoArray(r: Reader, azione: (Any?) -> Unit) {
        val l = Json.Lettore(r)
        l.spazi()
        if (l.peek() != '['.code) throw IllegalArgumentException("json: atteso [")
        l.next(); l.spazi()
        if (l.peek() == ']'.code) { l.next(); return }
        while (true) {
            azione(l.valore()); l.spazi()
            when (l.next()) {
                ',' -> continue
                ']' -> return
                else -> throw IllegalArgumentException("json: atteso , o ]")
            }
        }
    }

    /** Un istante in secondi: numero di secondi o data UTC `yyyy-MM-dd'T'HH:mm:ss'Z'`. */
    fun secondi(s: String?): Long? {
        val t = s?.trim()?.takeIf { it.isNotEmpty() } ?: return null
        t.toDoubleOrNull()?.let { return it.toLong() }
        return try {
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
                .apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(t)?.time?.div(1000)
        } catch (e: Exception) { null }
    }

    // ── Indirizzi ───────────────────────────────────────────────────────────────

    /** Come encodeURIComponent di JavaScript: UTF-8, spazio come %20. */
    fun encodeURIComponent(s: String?): String =
        URLEncoder.encode(s.orEmpty(), "UTF-8").replace("+", "%20").replace("%21", "!")
            .replace("%27", "'").replace("%28", "(").replace("%29", ")").replace("%7E", "~")

    private fun conBarra(dns: String): String = dns.trim().let { if (it.isEmpty() || it.endsWith("/")) it else "$it/" }

    /** L'indirizzo di player_api.php per [dns] e le chiavi. */
    fun buildUrl(dns: String, user: String, pass: String): String =
        conBarra(dns) + "player_api.php?username=" + encodeURIComponent(user) + "&password=" + encodeURIComponent(pass)

    /** Il DNS di una playlist: il suo, se salvato, altrimenti il primo configurato. */
    fun dnsFor(pl: Playlist, dns: List<String>): String =
        pl.playlistDns?.takeIf { it.isNotBlank() } ?: dns.firstOrNull().orEmpty()

    /** L'indirizzo API della playlist; vuoto senza playlist o senza server. */
    fun apiUrlFor(pl: Playlist?, dns: List<String>): String {
        if (pl == null) return ""
        val user = pl.playlistUsername
        val pass = pl.playlistPassword
        // Senza chiavi vale l'indirizzo salvato con la playlist.
        if (user.isNullOrEmpty() || pass.isNullOrEmpty()) return pl.playlistUrl.orEmpty()
        val d = dnsFor(pl, dns)
        return if (d.isEmpty()) "" else buildUrl(d, user, pass)
    }

    /** L'azione del pannello sull'indirizzo API; la categoria "tutti" vale per nessuna. */
    fun urlAzione(api: String, azione: String, categoria: String?): String =
        "$api&action=$azione" + (categoria?.takeIf { it != "tutti" }?.let { "&category_id=" + encodeURIComponent(it) } ?: "")

    /** La radice del DNS come la registra il backend: senza spazi né barra finale, minuscola. */
    fun normDns(dns: String): String = dns.trim().trimEnd('/').lowercase(Locale.ROOT)

    /** protocollo://host:porta del server dei flussi; vuoto senza server. */
    fun baseStream(info: ServerInfo?): String = info?.let { "${it.protocollo}://${it.host}:${it.porta}" } ?: ""

    fun urlDelFilm(info: ServerInfo?, user: String, pass: String, id: String, ext: String?): String =
        "${baseStream(info)}/movie/${encodeURIComponent(user)}/${encodeURIComponent(pass)}/$id.${ext?.takeIf { it.isNotBlank() } ?: "mp4"}"

    fun urlDellEpisodio(info: ServerInfo?, user: String, pass: String, id: String, ext: String?): String =
        "${baseStream(info)}/series/${encodeURIComponent(user)}/${encodeURIComponent(pass)}/$id.${ext?.takeIf { it.isNotBlank() } ?: "mp4"}"

    /** Il percorso (dopo appPath) della pagina di una squadra. */
    fun percorsoSquadra(squadra: String, did: String, versione: String?): String =
        "_bo/squadre/${encodeURIComponent(squadra)}?did=${encodeURIComponent(did)}" + (versione?.let { "&v=" + encodeURIComponent(it) } ?: "")

    /** Legge la risposta di player_api.php (user_info e server_info) entro [attesa] ms. */
    fun userInfo(indirizzo: String, attesa: Long): Map<String, Any?>? {
        val c = URL(indirizzo).openConnection() as HttpURLConnection
        return try {
            c.connectTimeout = attesa.toInt(); c.readTimeout = attesa.toInt()
            if (c.responseCode !in 200..299) null
            else obj(c.inputStream.bufferedReader().use { Json.Lettore(it).valore() })
        } finally { c.disconnect() }
    }

    // ── Account ─────────────────────────────────────────────────────────────────

    /** Username e password come li riporta il server in user_info, altrimenti quelli digitati. */
    fun canoniche(payload: Map<String, Any?>, username: String, password: String): Pair<String, String> {
        val info = obj(payload["user_info"])
        return (stringa(info?.get("username"))?.takeIf { it.isNotBlank() } ?: username) to
            (stringa(info?.get("password"))?.takeIf { it.isNotBlank() } ?: password)
    }

    /** Le connessioni ammesse (user_info.max_connections); null se mancano. */
    fun connessioni(payload: Map<String, Any?>?): Int? =
        stringa(obj(payload?.get("user_info"))?.get("max_connections"))?.toDoubleOrNull()?.toInt()

    /**
     * Una voce dell'archivio nella forma attuale: le voci salvate col solo indirizzo
     * (get.php/player_api.php?username&password) prendono DNS e chiavi da lì. Null senza nome.
     */
    fun migrateEntry(p: Playlist): Playlist? {
        if (p.playlistName.isBlank()) return null
        val url = p.playlistUrl
        if (!p.playlistUsername.isNullOrEmpty() || url.isNullOrBlank()) return p
        return try {
            val u = URI(url.trim())
            val q = u.rawQuery.orEmpty().split('&').mapNotNull {
                val i = it.indexOf('='); if (i > 0) it.substring(0, i) to java.net.URLDecoder.decode(it.substring(i + 1), "UTF-8") else null
            }.toMap()
            val user = q["username"] ?: return p
            p.copy(playlistUsername = user, playlistPassword = q["password"] ?: p.playlistPassword,
                playlistDns = p.playlistDns ?: "${u.scheme}://${u.authority}/")
        } catch (e: Exception) { p }
    }

    // ── Vetrine e generi ────────────────────────────────────────────────────────

    /** Le classifiche delle vetrine dal loro JSON; null se assente o illeggibile. */
    fun leggi(json: String?): Vetrine.Classifiche? = try {
        obj(parse(json))?.let { m ->
            fun cl(k: String) = obj(m[k])?.let { c -> Vetrine.Classifica(stringa(c["calcolata"]), arr(c["voci"]).orEmpty().mapNotNull { voce(it) }) }
            fun ids(e: Map<String, Any?>?, k: String) = arr(e?.get(k)).orEmpty().mapNotNull { stringa(it) }.toSet()
            val e = obj(m["etichette"])
            Vetrine.Classifiche(
                stringa(m["v"]).orEmpty(), cl("live"), cl("film"), cl("serie"), cl("recentiFilm"), cl("recentiSerie"),
                cl("stagioni"),
                Vetrine.Etichette(ids(e, "recentiFilm"), ids(e, "recentiSerie"),
                    obj(e?.get("oraIn")).orEmpty().mapNotNull { (k, v) -> v?.let { k to it } }.toMap(),
                    ids(e, "nuovaStagione"), ids(e, "nuovoEpisodio")),
                cl("sempreAmatiFilm"), cl("sempreAmatiSerie"),
            )
        }
    } catch (e: Exception) { null }

    private fun intero(v: Any?): Int? = stringa(v)?.toDoubleOrNull()?.toInt()

    private fun varianti(v: Any?): ArrayList<Variante> = arr(v).orEmpty().mapNotNullTo(ArrayList()) { x ->
        val m = obj(x) ?: return@mapNotNullTo null
        Variante(stringa(m["id"]) ?: return@mapNotNullTo null, arr(m["cat"]).orEmpty().mapNotNullTo(ArrayList()) { stringa(it) },
            stringa(m["q"])?.takeIf { it.isNotBlank() }, stringa(m["ext"])?.takeIf { it.isNotBlank() })
    }

    private fun voce(v: Any?): Vetrine.Voce? {
        val m = obj(v) ?: return null
        return Vetrine.Voce(intero(m["rango"]) ?: 0, stringa(m["chiave"]).orEmpty(), stringa(m["nome"]) ?: return null,
            stringa(m["icona"])?.takeIf { it.isNotBlank() }, intero(m["anno"]), stringa(m["tmdb"])?.toDoubleOrNull()?.toLong(),
            varianti(m["varianti"]), intero(m["stagione"]), intero(m["voto10"]), m["cinema"] == true)
    }

    /** Una voce di genere o di correlati; null senza nome o senza varianti. */
    fun voceDa(m: Map<*, *>): GeneriTmdb.Voce? {
        val nome = stringa(m["nome"]) ?: return null
        val varianti = varianti(m["varianti"]).takeIf { it.isNotEmpty() } ?: return null
        fun lungo(k: String) = stringa(m[k])?.toDoubleOrNull()?.toLong()
        return GeneriTmdb.Voce(stringa(m["chiave"]).orEmpty(), nome, intero(m["anno"]), lungo("tmdb"),
            arr(m["g"]).orEmpty().mapNotNullTo(ArrayList()) { stringa(it) }, lungo("pop"), intero(m["voto10"]), lungo("aggiunto"),
            stringa(m["icona"])?.takeIf { it.isNotBlank() }, stringa(m["poster"])?.takeIf { it.isNotBlank() },
            stringa(m["bd"])?.takeIf { it.isNotBlank() }, varianti, stringa(m["sez"]), m["cinema"] == true, intero(m["voti"]))
    }

    /**
     * Per ogni voce (in ordine) la prima variante di una categoria ammessa; al più [massimo],
     * nessuna sotto [minimo]. [preferite] dà per chiave della voce la variante da provare prima.
     */
    fun scegli(
        voci: List<Vetrine.Voce>,
        categorieAmmesse: Set<String>,
        massimo: Int = 10,
        minimo: Int = 1,
        preferite: Map<String, String> = emptyMap(),
        ammesso: (String) -> Boolean = { true },
    ): List<Vetrine.Scelta> {
        val scelte = ArrayList<Vetrine.Scelta>()
        for (voce in voci) {
            if (scelte.size >= massimo) break
            val ordine = voce.varianti.sortedBy { if (it.id == preferite[voce.chiave]) 0 else 1 }
            for (v in ordine) {
                val cat = v.cat.firstOrNull { it in categorieAmmesse && ammesso(it) } ?: continue
                scelte.add(Vetrine.Scelta(voce, v, cat)); break
            }
        }
        return if (scelte.size < minimo) emptyList() else scelte
    }

    /** I titoli delle voci di genere con una variante nelle categorie [ammesse]. */
    fun titoli(voci: List<GeneriTmdb.Voce>, sezione: String, ammesse: Set<String>, nomi: Map<String, String>): List<Titolo> =
        voci.mapNotNull { voce ->
            val buone = voce.varianti.filter { v -> v.cat.any { it in ammesse } }
            val prima = buone.firstOrNull() ?: return@mapNotNull null
            val cat = prima.cat.first { it in ammesse }
            Titolo(prima.id, voce.nome, voce.poster ?: voce.icona, cat, prima.ext, (voce.sez ?: sezione) == "serie",
                voce.voto10?.let { (it / 10.0).toString() }, voce.aggiunto,
                if (buone.size > 1) buone.map { v -> v.cat.first { it in ammesse }.let { c -> Versione(v.id, c, v.q, v.ext, nomi[c]) } } else emptyList(),
                voce.anno, voce.cinema)
        }

    /** Le categorie ammesse dal filtro del profilo: film per "film", serie per "serie", entrambe per "home". */
    fun permessi(sez: String, filtro: Filtro, film: List<Categoria>, serie: List<Categoria>): List<String> =
        (if (sez == "serie") emptyList() else filtro.categorie("movies", film).map { it.id }) +
            (if (sez == "film") emptyList() else filtro.categorie("series", serie).map { it.id })

    // ── Varie ───────────────────────────────────────────────────────────────────

    /** Pagina su una colonna sola: sul tocco nello stile moderno, o se chiesto. */
    fun verticale(moderno: Boolean, touch: Boolean, pagina: Pagina, forza: Boolean): Boolean =
        forza || (touch && moderno)

    /** Ultimo tasto del telecomando (uptime in ms), segnato dall'activity. */
    @Volatile
    var ultimoTasto = 0L

    /** Millisecondi che mancano alla fine della raffica di tasti in corso (250 ms dall'ultimo). */
    fun restoRaffica(): Long = (ultimoTasto + 250L - android.os.SystemClock.uptimeMillis()).coerceAtLeast(0L)

    /** Il nome ridotto per i confronti: minuscolo, senza accenti né segni. */
    fun leggero(s: String): String =
        Normalizer.normalize(s, Normalizer.Form.NFD).replace(Regex("\\p{M}+"), "").lowercase(Locale.ROOT).filter { it.isLetterOrDigit() }

    /** Competizione e giornata di un evento in diretta; null se non è una partita. */
    fun etichetta(voce: Diretta.Voce): String? =
        voce.comp?.let { c -> nomeCompetizione(c) + (voce.giornata?.let { " · Giornata $it" } ?: "") }

    /** L'ora del calcio d'inizio di una partita in diretta, nel formato scelto. */
    fun calcioDInizio(voce: Diretta.Voce, formato: String): String? =
        secondi(voce.calcio)?.let { "Calcio d'inizio alle " + DownloadUtils.oraBreve(it, formato) }
}

fun Any?.stringa(): String? = Xui.stringa(this)
fun Any?.obj(): Map<String, Any?>? = Xui.obj(this)
fun Any?.arr(): List<Any?>? = Xui.arr(this)
fun String.leggero(): String = Xui.leggero(this)

/** Il nome di una competizione dal suo codice: "serie-a" → "Serie A". */
fun nomeCompetizione(comp: String): String =
    comp.split('-', '_', ' ').filter { it.isNotEmpty() }.joinToString(" ") { it.replaceFirstChar { c -> c.titlecase(Locale.ROOT) } }
