package top.comunicazione.player.core

import java.io.IOException
import java.io.StringReader
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import top.comunicazione.player.android.Applicazione

/**
 * Gestione dei domini: discovery firmata dalla catena di sorgenti, fallback sul drive
 * e sul terzo livello, e richieste HTTP che girano sui domini finché uno risponde.
 */
class Domini(
    val http: Applicazione.ReteUnica,
    val memoria: KeyValueStore,
    val orologio: Orologio,
    val catena: CatenaDomini,
    val chiavi: () -> Map<*, *>,
) {
    /** ultimo dominio che ha risposto. */
    @Volatile var vivo: String = HARDCODED[0]

    /** ultima risorsa quando nessun dominio è noto. */
    @Volatile var suNessunDominio: (suspend () -> String?)? = null

    /** la lista di domini salvata, o null se assente, illeggibile o vuota. */
    fun lsArray(): ArrayList<String>? {
        val salvata = memoria.get("domains_list") ?: return null
        val lista = try { Json.Lettore(StringReader(salvata)).valore() as? List<*> }
            catch (e: Exception) { null }
            ?: return null
        // Entries that are not strings are dropped; a list left empty gives null.
        return lista.filterIsInstanceTo(ArrayList<String>()).ifEmpty { null }
    }

    fun list(): List<String> = lsArray() ?: HARDCODED

    /** "/" di default, sempre con lo slash iniziale e finale. */
    fun appPath(): String {
        val p = memoria.get("domains_app_path") ?: "/"
        // Example: "app" becomes "/app/", and "/" stays "/".
        val conSlash = if (p.startsWith("/")) p else "/$p"
        return if (conSlash.endsWith("/")) conSlash else "$conSlash/"
    }

    // ── DISCOVERY ─────────────────────────────────────────────────────────────

    /** aggiunge ?t= (o &t=) per scavalcare le cache intermedie. */
    fun conCacheBuster(url: String): String {
        // Example: "x?a=1" becomes "x?a=1&t=<millis>".
        val sep = if (url.contains("?")) "&" else "?"
        return "$url${sep}t=${System.currentTimeMillis()}"
    }

    /**
     * Legge dal drive un JSON con la sola chiave "dominio".
     * Se valido, diventa l'unico dominio salvato.
     */
    suspend fun leggiDrive(): String? {
        val url = catena.posizioni ?: return null
        val dominio = try {
            withTimeout(5000L) {
                val r = http.dentro.richiediEntro(conCacheBuster(url), 5000L)
                if (!r.ok) return@withTimeout null
                val json = try { Json.Lettore(StringReader((r.body ?: "").trim())).valore() }
                    catch (_: Exception) { null } as? Map<*, *>
                // The JSON must have exactly one key; extra keys reject it.
                if (json != null && json.size == 1) Vod.dominioValido(json["dominio"]) else null
            }
        } catch (_: TimeoutCancellationException) { null }
        catch (e: CancellationException) { throw e }
        catch (_: Exception) { null }
        if (dominio == null) return null
        // The drive domain replaces the whole list, resets the path and clears the third-level
        // marker, so gradino returns 2 for it.
        memoria.set("domains_list", Xui.serializza(listOf(dominio)))
        memoria.set("domains_app_path", "/")
        memoria.set("discovery_drive_dominio", dominio)
        memoria.remove("discovery_terzo_dominio")
        memoria.set("domains_updated", System.currentTimeMillis().toString())
        return dominio
    }

    /**
     * Prova le sorgenti della catena a partire dalla corrente, 8 secondi ciascuna,
     * 40 secondi in tutto. Un documento fuori tempo vince solo se l'orologio è
     * inattendibile; altrimenti resta candidato (il più recente per iat).
     */
    suspend fun discover(): List<String> {
        val sorgenti = catena.sorgenti()
        if (sorgenti.isEmpty()) return listOf(leggiDrive() ?: throw IOException("catena vuota"))
        val n = sorgenti.size
        // n is at least 1 here because the empty chain returned above.
        val da = corrente().coerceIn(0, n - 1)
        // orologio impostato prima del 2025: non ci si può fidare della scadenza
        val clockFuori = System.currentTimeMillis() < 1735689600000L
        var ultimo: Throwable = IOException("nessuna sorgente")
        var candidatoFuoriTempo: Pair<Int, Firma.Documento>? = null
        val vinto = withTimeoutOrNull(40_000L) {
            for (i in 0 until n) {
                // Rotates from the current source: with n = 3 and da = 2 the order is 2, 0, 1.
                val idx = (da + i) % n
                val doc: Firma.Documento = try {
                    withTimeout(8_000L) {
                        val r = http.dentro.richiediEntro(
                            conCacheBuster(sorgenti[idx]), 8_000L
                        )
                        if (!r.ok) throw IOException("http ${r.status}")
                        val raw = runCatching {
                            Json.Lettore(StringReader(r.body!!)).valore()
                        }.getOrNull() as? Map<*, *> ?: throw IOException("discovery: JSON rotto")
                        val letto = Vod.leggi(
                            raw, Applicazione.chiaviFirma, "discovery",
                            System.currentTimeMillis(),
                        )
                        // A document without brand or piattaforma is accepted; only a different
                        // value is rejected.
                        if (letto.dati["brand"] != null && letto.dati["brand"] != "marchio")
                            throw Firma.Rifiutata("firma rifiutata: " + "altra_combinazione")
                        if (letto.dati["piattaforma"] != null && letto.dati["piattaforma"] != "android")
                            throw Firma.Rifiutata("firma rifiutata: " + "altra_combinazione")
                        if (domini(letto).isEmpty()) throw IOException("discovery senza domini")
                        letto
                    }
                } catch (e: Exception) {
                    // A cancelled outer scope (including the 40-second limit) rethrows here
                    // instead of counting as a failed source; an expired 8-second limit leaves the
                    // outer scope active, so the loop moves to the next source.
                    currentCoroutineContext().ensureActive()
                    ultimo = if (e is TimeoutCancellationException)
                        // The query string is dropped from the message.
                        IOException("scaduto: ${sorgenti[idx].substringBefore("?")}")
                    else e
                    continue
                }
                // An out-of-time document is kept only if it is newer by iat than the one held so
                // far; a missing iat counts as 0.
                if (!doc.inTempo && !clockFuori) {
                    // fuori tempo: si tiene da parte il più recente
                    val finora = candidatoFuoriTempo
                    if (finora == null ||
                        (doc.iat ?: 0L) > (finora.second.iat ?: 0L)) {
                        candidatoFuoriTempo = idx to doc
                    }
                    continue
                }
                return@withTimeoutOrNull idx to doc
            }
            null
        }
        if (vinto != null) return adotta(vinto.first, vinto.second)
        // il candidato fuori tempo si adotta se non è più vecchio di quello già visto
        candidatoFuoriTempo?.let { (idx, doc) ->
            val visto = memoria.get("catena_iat")?.toLongOrNull()
            // An iat equal to the stored catena_iat is accepted; with no stored iat, any candidate
            // is adopted.
            if (doc.inTempo || visto == null || (doc.iat ?: 0L) >= visto) {
                return adotta(idx, doc)
            }
        }
        // The drive is the last fallback; if it also fails, the error from the last source is
        // thrown.
        return listOf(leggiDrive() ?: throw ultimo)
    }

    /** salva domini, app_path e iat del documento e ricorda la sorgente che ha risposto. */
    fun adotta(idx: Int, doc: Firma.Documento): List<String> {
        val nuovi = domini(doc)
        // Both fallback markers are cleared, so adopted domains rank 1 in gradino.
        memoria.remove("discovery_drive_dominio")
        memoria.remove("discovery_terzo_dominio")
        memoria.set("domains_list", Xui.serializza(nuovi))
        (doc.dati["app_path"] as? String)?.let { memoria.set("domains_app_path", it) }
        doc.iat?.let { memoria.set("catena_iat", it.toLong().toString()) }
        memoria.set("domains_updated", System.currentTimeMillis().toString())
        // A forced source is never replaced by the one that answered.
        if (memoria.get("catena_forzata")?.toIntOrNull() == null && idx != corrente())
            memoria.set("catena_corrente", idx.toString())
        return nuovi
    }

    // ── LA CATENA ─────────────────────────────────────────────────────────────

    /** indice della sorgente corrente, 0 se assente o fuori intervallo. */
    fun corrente(): Int =
        memoria.get("catena_corrente")?.toIntOrNull()
            ?.takeIf { it >= 0 && it < catena.sorgenti().size.coerceAtLeast(1) } ?: 0

    /** forza la sorgente n (da 1); un valore non valido toglie la forzatura. */
    fun forza(n: Int?) {
        val prima = memoria.get("catena_forzata")?.toIntOrNull()
        if (n == null || n < 1 || n > catena.sorgenti().size) {
            if (prima != null) memoria.remove("catena_forzata")
            return
        }
        // The same forced value again writes nothing.
        if (prima == n) return
        memoria.set("catena_forzata", n.toString())
        // catena_forzata counts from 1 and catena_corrente from 0: n = 2 sets corrente to 1.
        memoria.set("catena_corrente", (n - 1).toString())
        val att = catena.portali().getOrNull(n - 1)
        if (att != null) memoria.set("domains_current", att)
    }

    /** richiesta a un singolo URL; 304 e gli stati in [oltre200] contano come riusciti se chiesto. */
    suspend fun fetchWithTimeout(
        url: String, method: String = "GET", headers: Map<String, String>,
        body: String? = null, saltaQuotaZero: Boolean = false, timeout: Long = 120_000L,
        oltre200: Set<Int> = emptySet(),
    ): Risposta {
        val r = http.dentro.richiedi(conCacheBuster(url), method, headers, body, timeout)
        // 304 counts only with saltaQuotaZero; statuses in oltre200 count whatever the flag.
        val riuscita = r.ok || (saltaQuotaZero && r.status == 304) || r.status in oltre200
        if (!riuscita) throw IOException("http ${r.status}")
        return r
    }

    /**
     * Livello di un dominio: 3 = dal terzo livello, 2 = dal drive,
     * 1 = tra i portali o tra i domini salvati, 0 = sconosciuto.
     */
    fun gradino(domain: String?): Int {
        val norm = Vod.normalizeDomain(domain) ?: return 0
        // Third level is checked before drive, so a domain marked as both returns 3.
        if (norm == memoria.get("discovery_terzo_dominio")) return 3
        if (norm == memoria.get("discovery_drive_dominio")) return 2
        val noti = catena.portali().mapNotNull { Vod.normalizeDomain(it) }
        if (norm in noti) return 1
        return if (norm in (lsArray() ?: emptyList()).mapNotNull { Vod.normalizeDomain(it) }) 1 else 0
    }

    suspend fun nessunDominio(): String? {
        val risolvi = suNessunDominio ?: return null
        // Any failure of the callback gives null; cancellation is rethrown.
        return try { risolvi() } catch (e: CancellationException) { throw e } catch (_: Exception) { null }
    }

    /** domini nuovi dalla discovery, esclusi quelli già provati; altrimenti il terzo livello. */
    suspend fun scopri(giaDiprovati: List<String>): List<String> {
        // Discovery errors become an empty list, but cancellation still propagates.
        val nuovi = (try { discover() } catch (e: CancellationException) { throw e } catch (_: Exception) { emptyList<String>() })
            .filter { it !in giaDiprovati }
        if (nuovi.isNotEmpty()) return nuovi
        return listOfNotNull(terzo(giaDiprovati))
    }

    /** chiede un dominio a [suNessunDominio]; se nuovo, diventa l'unico dominio salvato. */
    suspend fun terzo(giaDiprovati: List<String>): String? = nessunDominio()
        ?.let { Vod.normalizeDomain(it) }
        ?.takeIf { it !in giaDiprovati }
        ?.also {
            memoria.set("domains_list", Xui.serializza(listOf(it)))
            memoria.set("domains_app_path", "/")
            memoria.set("discovery_terzo_dominio", it)
            memoria.remove("discovery_drive_dominio")
            memoria.set("domains_updated", System.currentTimeMillis().toString())
        }

    /** fetch sui domini primari, poi su quelli scoperti, infine sul terzo livello. */
    suspend fun fetchDeep(
        path: String, method: String, headers: Map<String, String>, body: String?,
    ): Risposta {
        val primari = list()
        try {
            return fetch(path, method, headers, body, false, primari)
        } catch (primo: Exception) {
            val scoperti = scopri(primari)
            if (scoperti.isEmpty()) throw primo
            try {
                return fetch(path, method, headers, body, false, scoperti)
            } catch (secondo: Exception) {
                // When discovery already returned the third-level domain, it is not asked for
                // again.
                if (scoperti.any { gradino(it) == 3 }) throw secondo
                // Domains already tried, primary or discovered, are excluded.
                val estremo = terzo(primari + scoperti) ?: throw secondo
                return fetch(path, method, headers, body, false, listOf(estremo))
            }
        }
    }

    /** prova i domini in ordine; il primo che risponde diventa il corrente. */
    suspend fun fetch(
        path: String, method: String = "GET", headers: Map<String, String> = emptyMap(),
        body: String? = null, saltaQuotaZero: Boolean = false,
        list: List<String>? = null,
        oltre200: Set<Int> = emptySet(),
        primaDiArrivare: suspend (Risposta) -> Unit = {},
        timeout: Long = 120_000L,
    ): Risposta {
        val elenco = list ?: this.list()
        var ultimo: Throwable = IOException("nessun dominio")
        for (d in elenco) {
            try {
                val r = fetchWithTimeout(d + path, method, headers, body, saltaQuotaZero, timeout, oltre200)
                // Runs before vivo and domains_current are updated; if it throws, this domain
                // counts as failed and the next is tried.
                primaDiArrivare(r)
                vivo = d

                val salvato = Vod.normalizeDomain(memoria.get("domains_current"))
                // The comparison is against the normalized saved value, so a saved form that
                // differs only in normalization is rewritten.
                if (d != salvato) memoria.set("domains_current", d)

                // se il dominio è un portale della catena, ne diventa la sorgente corrente
                val indicePortale = catena.portali().indexOf(d)
                // Only an exact string match with a portal moves the current source.
                if (indicePortale >= 0 && memoria.get("catena_forzata")?.toIntOrNull() == null && indicePortale != corrente())
                    memoria.set("catena_corrente", indicePortale.toString())
                return r
            } catch (e: Exception) { ultimo = e }
        }
        // With an empty list this throws "nessun dominio".
        throw ultimo
    }

    fun apiBase(): String = "https://portale.example${appPath()}_bo"

    companion object {
        @JvmField
        val HARDCODED: List<String> = listOf("https://portale.example", "https://portale.example")

        /** domains[] dal documento firmato, normalizzati e senza doppioni. */
        @JvmStatic
        fun domini(documento: Firma.Documento): List<String> =
            ((documento.dati["domains"] as? List<*>) ?: emptyList<Any>())
                .mapNotNull { Vod.normalizeDomain(it as? String) }.distinct()
    }
}
