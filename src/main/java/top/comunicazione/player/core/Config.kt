package top.comunicazione.player.core

import java.io.IOException
import java.io.StringReader
import java.util.concurrent.CancellationException

/**
 * Documento di configurazione: una mappa con chiavi stringa.
 */
typealias ConfigDoc = Map<String, Any?>

/**
 * Fonte unica della config remota: la scarica dai domini, ne verifica la firma,
 * la applica alla sessione e la tiene in cache (con ETag e `iat`).
 * `boot()` la prende all'avvio (catena di domini, scoperta e terzo dominio se servono);
 * `refresh`/`rileggi` la rileggono in seguito.
 */
class Config(
    val domini: Domini,
    val memoria: KeyValueStore,
    /** Orologio per validare scadenza/emissione. */
    val orologio: Orologio,
    /** Chiamato dopo ogni config adottata. */
    val verificaBlocco: suspend () -> Unit,
    /** Chiavi pubbliche, fornite esternamente. */
    val chiavi: () -> Map<String, ByteArray>,
    /** Primo tentativo di avvio, se presente. */
    val avvio: CatenaAvvio?,
) {

    /** Ultimo config applicato. */
    var corrente: ConfigDoc? = null

    /** Vero se durante il boot la config e' stata adottata dalla risposta del server. */
    var avvioDalServer = false
        private set

    /** Vero se l'ultima lettura ha adottato la risposta del server (200 applicata o 304 con cache). */
    var ultimaDalServer = false
        private set

    /** Vero se la versione dell'app e' inferiore alla minima richiesta dalla config. */
    var appObsoleta = false
        private set

    /**
     * Boot: prima `avvio` (se c'e'), altrimenti i domini; se falliscono, scoperta di nuovi
     * domini e fino a due giri, col terzo dominio al secondo. Se nulla risponde si applica
     * la config in cache (o null).
     */
    suspend fun boot(): ConfigDoc? {
        val dominiProvati = domini.list()
        // Documento verificato dalla callback di risposta, passato poi a `leggi`.
        var verificato: Firma.Documento? = null
        val valida: suspend (Risposta) -> Unit = { r ->
            // un 304 non ha corpo da verificare
            if (r.status != 304) verificato = verifica(r)
        }
        try {
            val risposta = avvio?.primaCf1(percorso(), headersEtag(), valida)
                ?: domini.fetch(
                    percorso(),
                    headers = headersEtag(),
                    saltaQuotaZero = true,
                    list = avvio?.let { catenaAvvio ->
                        // se il primo tentativo e' fallito, il suo portale non viene riprovato
                        val primo = catenaAvvio.catena.portali().firstOrNull()?.let { Vod.normalizeDomain(it) }
                        val lista = domini.list()
                        if (catenaAvvio.cf1Fallito && primo != null) lista.filter { it != primo } else lista
                    },
                    primaDiArrivare = valida,
                )
            return leggi(risposta, verificato).also { if (ultimaDalServer) avvioDalServer = true }
        } catch (e: Exception) {
            if (e is CancellationException) throw e
        }
        // nessun dominio ha risposto: si fanno scoprire altri domini
        var ricercaPendente = domini.scopri(dominiProvati)
        for (tentativo in 0 until 2) {
            if (ricercaPendente.isEmpty()) break
            try {
                verificato = null
                val risposta = domini.fetch(
                    percorso(),
                    headers = headersEtag(),
                    saltaQuotaZero = true,
                    list = ricercaPendente,
                    primaDiArrivare = valida,
                )
                return leggi(risposta, verificato).also { if (ultimaDalServer) avvioDalServer = true }
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                // solo al primo giro e se nessun dominio provato e' gia' al gradino 3
                ricercaPendente = if (tentativo == 0 && ricercaPendente.none { domini.gradino(it) == 3 }) {
                    listOfNotNull(domini.terzo(dominiProvati + ricercaPendente))
                } else {
                    emptyList()
                }
            }
        }
        return inCache().also { if (it != null) applica(it) }
    }

    /** Header `If-None-Match` con l'ETag dell'ultima config salvata, se c'e'. */
    fun headersEtag(): HashMap<String, String> =
        HashMap<String, String>().apply {
            put(
                "If-None-Match",
                memoria.get("last_config_etag")?.takeIf { it.isNotEmpty() } ?: return@apply,
            )
        }

    fun inCache(): ConfigDoc? = memoria.get("last_config")?.let { cached ->
        try { (Json.Lettore(StringReader(cached)).valore() as? ConfigDoc) } catch (e: Exception) {
            // cache illeggibile: trattata come assente
            null
        }
    }

    suspend fun leggi(risposta: Risposta, documento: Firma.Documento?): ConfigDoc {
        ultimaDalServer = false
        if (risposta.status == 304) {
            // 304: vale la cache; senza cache si azzera l'ETag e si fallisce
            return inCache()?.also {
                applica(it)
                ultimaDalServer = true
                verificaBlocco()
            } ?: run {
                memoria.set("last_config_etag", "")
                throw IOException("304 senza cache")
            }
        }
        val verificato = documento ?: verifica(risposta)
        // una risposta fuori tempo e piu' vecchia della cache non la sostituisce
        inCache()?.takeIf {
            val iatCache = memoria.get("last_config_iat")?.toLongOrNull()
            !verificato.inTempo && iatCache != null && (verificato.iat ?: 0L) < iatCache
        }?.let {
            applica(it)
            verificaBlocco()
            return it
        }
        risposta.header("etag")?.let { memoria.set("last_config_etag", it) }
        val dati = verificato.dati
        applica(dati)
        ultimaDalServer = true
        memoria.set("last_config", Xui.serializza(dati))
        val iat = verificato.iat
        if (iat != null) {
            memoria.set("last_config_iat", iat.toString())
        } else {
            memoria.remove("last_config_iat")
        }
        verificaBlocco()
        return dati
    }

    /**
     * Rilettura senza i limiti di tempo di `refresh`: in caso di errore ritorna null.
     */
    suspend fun rileggi(): ConfigDoc? {
        if (inFlight) return null
        lastRefresh = System.currentTimeMillis()
        inFlight = true
        return try {
            ricarica().also {
                attesaGuasto = 0L
                prossimoTentativo = 0L
            }
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            null
        } finally {
            inFlight = false
        }
    }

    suspend fun ricarica(): ConfigDoc {
        val origineCorrente = Vod.normalizeDomain(domini.memoria.get("domains_current"))
        val origine = origineCorrente ?: domini.list()[0]
        val partenza = origine + percorso()
        val headers = headersEtag()
        val risposta = domini.fetchWithTimeout(partenza, headers = headers, saltaQuotaZero = true)
        if (risposta.status == 304) return leggi(risposta, null)
        val verificato = try {
            verifica(risposta)
        } catch (_: Firma.Rifiutata) {
            // firma rifiutata dall'origine corrente: si riprova sugli altri domini
            var altro: Firma.Documento? = null
            val compensato = domini.fetch(
                percorso(),
                list = domini.list().filter { it != origine },
                primaDiArrivare = { altro = verifica(it) },
            )
            return leggi(compensato, altro)
        }
        return leggi(risposta, verificato)
    }

    fun verifica(risposta: Risposta): Firma.Documento {
        val busta = (try { Json.Lettore(StringReader(risposta.body)).valore() } catch (_: Exception) { null }) as? Map<*, *>
            ?: throw IOException("config non oggetto")
        val doc = Vod.leggi(busta, chiavi(), "config", System.currentTimeMillis())
        if (brand.isNotEmpty() && doc.dati["brand"] != null && doc.dati["brand"] != brand) {
            throw Firma.Rifiutata("firma rifiutata: altra_combinazione")
        }
        val pubblico = doc.dati.filter { (k, _) -> k !in DEL_DOCUMENTO }
        val mergiato = LinkedHashMap<String, Any?>()
        for ((k, v) in pubblico) mergiato[k] = v
        // le chiavi della busta completano i dati firmati, tranne `v2` e quelle protette
        busta.forEach { (k, v) ->
            val chiave = k as String
            if (chiave != "v2" && chiave !in PROTETTI && !mergiato.containsKey(chiave)) mergiato[chiave] = v
        }
        return Firma.Documento(mergiato, doc.kid, doc.iat, doc.exp, doc.inTempo, doc.v2)
    }

    /**
     * Applica alla sessione la config: persiste dns, chiave tmdb e versione minima,
     * imposta la base delle immagini e calcola `appObsoleta`.
     */
    suspend fun applica(cfg: ConfigDoc) {
        Xui.arr(cfg["dns"])?.let { memoria.set("all_dns", Xui.serializza(it)) }
        (cfg["tmdb_api_key"] as? String)?.let { memoria.set("tmbdId", it) }
        (cfg["min_app_version"] as? String)?.let { memoria.set("min_app_version", it) }
        UrlImmagine.base = (cfg["tmdb_img_base"] as? String)?.trim()?.takeIf {
            (it.startsWith("https://") || it.startsWith("http://127.0.0.1")) && it.endsWith("/") && it.length > 10
        }
        corrente = cfg
        val minima = cfg[chiaveVersioneMinima] as? String
        appObsoleta = if (minima != null) {
            // confronto numerico per componenti, ignorando quanto segue il '-'
            val app = versioneApp.substringBefore('-').split(".").map { it.trim().toIntOrNull() ?: 0 }
            val min = minima.substringBefore('-').split(".").map { it.trim().toIntOrNull() ?: 0 }
            var obsoleta = false
            for (i in 0 until maxOf(app.size, min.size)) {
                val a = app.getOrElse(i) { 0 }
                val b = min.getOrElse(i) { 0 }
                if (a != b) {
                    obsoleta = a < b
                    break
                }
            }
            obsoleta
        } else {
            false
        }
        dopoConfig(cfg)
    }

    val versioneApp = "0.1.151"
    val brand = "esempio"
    val chiaveVersioneMinima = "min_android_version"
    var inFlight = false
    val dopoConfig: suspend (ConfigDoc) -> Unit = {}
    var lastRefresh = 0L
    /** Delay corrente del backoff esponenziale (ms); 0 = niente guasto recente. */
    var attesaGuasto = 0L
    /** Primo tentativo automatico ammesso dopo un guasto ([System.currentTimeMillis]). */
    var prossimoTentativo = 0L

    /**
     * Al piu' un refresh ogni 30 s; senza `force` si rispetta anche il backoff dei guasti.
     * Con `force` rifa' il boot, altrimenti ricarica dall'origine corrente.
     * Ogni guasto raddoppia l'attesa (da 6 a massimo 30 minuti).
     */
    suspend fun refresh(force: Boolean): ConfigDoc? {
        if (inFlight) return null
        val now = System.currentTimeMillis()
        if (lastRefresh != 0L && now - lastRefresh < 30000L) return null
        if (!force && now < prossimoTentativo) return null
        lastRefresh = now
        inFlight = true
        return try {
            val rfsh = if (force) boot() else ricarica()
            attesaGuasto = 0L; prossimoTentativo = 0L
            rfsh
        }
        catch (e: Exception) {
            if (e is CancellationException) throw e
            attesaGuasto = if (attesaGuasto > 0L) {
                minOf(attesaGuasto * 2, 1800000L)
            } else 360000L
            prossimoTentativo = System.currentTimeMillis() + attesaGuasto
            null
        } finally {
            inFlight = false
        }
    }

    fun percorso(): String =
        "${domini.appPath()}config.json" + if (brand.isNotEmpty()) "?brand=${Xui.encodeURIComponent(brand)}" else ""

    /** I DNS della config salvati da [applica]; quello fisso se non ce ne sono. */
    fun allDns(): List<String> =
        (try { Json.Lettore(StringReader(memoria.get("all_dns") ?: "")).valore() as? List<*> } catch (_: Exception) { null })
            ?.filterIsInstance<String>()?.ifEmpty { null } ?: arrayListOf("https://config.example")

    companion object {
        /** Chiavi protette: dalla busta non firmata non entrano nella config. */
        val PROTETTI = setOf(
            "dns", "tmdb_api_key", "tmdb_img_base", "min_app_version",
            "min_android_version", "min_guscio",
        )
        /** Campi del documento firmato, non della config. */
        val DEL_DOCUMENTO = setOf("tipo", "brand", "iat", "exp")
    }
}
