package top.comunicazione.player.core

import java.io.StringReader
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** Telemetria a lotti. Identita' del dispositivo (did, secret) passata
 * da fuori. track/flush + heartbeat del blocco + letture posta/vetrine. */
class Telemetria(
    private val domini: Domini,
    private val orologio: Orologio,
    private val identita: () -> Pair<String?, String?>, // (did, secret)
    private val config: () -> Map<String, Any?>?,
) {
    data class Evento(val did: String, val type: String, val meta: String?, val sampled: Int?) {
        fun mappa(): LinkedHashMap<String, Any?> {
            val mappa = LinkedHashMap<String, Any?>()
            mappa["did"] = did
            mappa["type"] = type
            mappa["meta"] = meta
            mappa["proxy"] = null
            // sampled is omitted when null; proxy is always sent as null.
            if (sampled != null) mappa["sampled"] = sampled
            return mappa
        }
    }

    /** Parametri aggiunti in coda alla query dell'heartbeat, dato il disco in uso. */
    var parametriCf1: (Int?) -> String = { "" }
    private val coda = ArrayList<Evento>()
    val durevoli = ArrayList<Pair<String, String?>>()
    var salvaDurevoli: (String) -> Unit = {}
    var leggiDurevoli: () -> String? = { null }
    private var durevoliLetti = false
    var abilitata: Boolean = true
    var bloccato: Boolean = false
    var suBlocco: (Boolean) -> Unit = {}
    /** Un flush alla volta. */
    private val unFlush = Mutex()
    /** Username della playlist in uso, inviato nell'heartbeat; null se
     *  non c'e' un utente. */
    var utenteInUso: () -> String? = { null }
    /** Chiamato quando l'heartbeat segnala ``posta``. */
    var suPosta: () -> Unit = {}
    /** Versione dati della playlist in uso (``pv`` dell'heartbeat). */
    var suVersioneDati: (Long?) -> Unit = {}
    /** Flag privacy account da applicare alla playlist in uso. */
    var suPrivacyLista: (String, Boolean) -> Unit = { _, _ -> }
    /** Valore ``vetrine`` dell'heartbeat, passato intero al consumatore. */
    var suVetrine: (String) -> Unit = {}
    /** Come suVetrine, per la chiave ``classifica``. */
    var suClassifica: (String) -> Unit = {}
    var suGeneri: (String) -> Unit = {}
    var suGraficaCategorie: (String) -> Unit = {}
    var suCorrelati: (String) -> Unit = {}
    var suAttori: (String) -> Unit = {}
    var suPiuCercati: (String) -> Unit = {}
    var suSquadre: (String) -> Unit = {}
    /**
     * Unlike the other callbacks, this one can get null when the key is present with a null or
     * unsupported value.
     */
    var suSquadreCampionati: (String?) -> Unit = {}
    var suVersioniCache: (Map<String, String>) -> Unit = {}

    /**
     * X-Device-Secret is added only when a secret is known.
     */
    private fun headersMetadati() = hashMapOf("Content-Type" to "application/json").also { mappa ->
        identita().second?.let { mappa["X-Device-Secret"] = it }
    }

    /** Come flushSolo, ma un flush alla volta. */
    suspend fun flush(): Int {
        // The return inside withLock leaves flush with flushSolo's result while the lock is still
        // released.
        unFlush.withLock { return flushSolo() }
    }

    /** Invia la coda e gli eventi durevoli; restituisce il numero di eventi del lotto. */
    private suspend fun flushSolo(): Int {
        // Loads persisted durable events before the first send.
        caricaDurevoli()
        val did = identita().first
        // Eventi durevoli solo con identita' completa.
        val durevoli = if (did != null && identita().second != null && this.durevoli.isNotEmpty()) ArrayList(this.durevoli) else emptyList()
        if (coda.isEmpty() && durevoli.isEmpty()) return 0
        // The queue is emptied before sending and never refilled, so on a failed send queued
        // events are lost while durable ones stay stored for the next flush.
        val batch = ArrayList(coda); coda.clear()
        // did!! cannot fail: durable events are taken only when did is non-null.
        for ((tipo, meta) in durevoli) batch.add(Evento(did!!, tipo, meta, null))
        var ok = false
        try {
            domini.fetch(
                "${domini.appPath()}_bo/events", "POST", headersMetadati(),
                Xui.serializza(batch.map { it.mappa() }),
            )
            ok = true
        } catch (_: Exception) {}
        if (ok) {
            // Inviati: li togliamo dai durevoli (quelli aggiunti nel frattempo
            // restano per i prossimi giri).
            if (durevoli.isNotEmpty()) {
                // Removal matches by value, so every stored (type, meta) pair equal to a sent one
                // goes, not just one copy.
                this.durevoli.removeAll(durevoli.toSet())
                scriviDurevoli()
            }
        }
        // Counts the batch whether or not the POST succeeded.
        return batch.size
    }

    fun track(tipo: String, meta: Map<String, Any?>?) {
        if (!abilitata) return
        val did = identita().first ?: return
        // Types in MAI_CAMPIONATI skip sampling and are sent with no sampled field.
        val maiCampionato = tipo in MAI_CAMPIONATI
        // Campionamento: gli eventi MAI_CAMPIONATI restano interi; per gli altri
        // una percentuale opzionale (0..100) da ``config`` -> ``sampling``.
        val sampled: Int? = if (maiCampionato) null else
            (((config()?.get("sampling") as? Map<*, *>)?.get(tipo))
                ?.let { (it as? Number)?.toInt() ?: (it as? String)?.toIntOrNull() }
                ?.takeIf { it in 0..100 })
        // With sampled = 30 the event is kept when the random 0..99 value is below 30, about 30%
        // of the time; 0 drops every event, 100 keeps all.
        if (sampled != null && sampled < 100 && (Math.random() * 100).toInt() >= sampled) return
        // The queue holds at most 50 events; the oldest is dropped to make room.
        if (coda.size >= 50) coda.removeAt(0)
        val meta_ = if (meta != null) Xui.serializza(meta) else null
        coda.add(Evento(did, tipo, meta_, sampled))
    }

    /** Registra una playlist sul server; true se la risposta e' ok. */
    suspend fun registerPlaylist(nome: String, apiRoot: String?, username: String?, maxConnections: Int? = null): Boolean {
        // Without a did this returns false before abilitata is checked.
        val did = identita().first ?: return false
        if (!abilitata || nome.isEmpty()) return false
        return try {
            val body = corpoLista(maxConnections, did, nome, apiRoot, username)
            domini.fetch(
                "${domini.appPath()}_bo/register-playlist",
                "POST",
                headersMetadati(),
                body,
                oltre200 = setOf(409),
            ).ok
        } catch (_e: Exception) { false }
    }

    /** Chiede al server quanti dispositivi usano la lista e il limite
     * assegnato; null se il dato non e' disponibile. */
    suspend fun postiLista(utente: String): Pair<Int, Int>? {
        val did = identita().first ?: return null
        val secret = identita().second ?: return null
        if (!abilitata || utente.isEmpty()) return null
        return try {
            val q = "?did=${Xui.encodeURIComponent(did)}&u=${Xui.encodeURIComponent(utente)}"
            val h = mapOf("X-Device-Secret" to secret)
            val r = domini.fetchWithTimeout("${domini.apiBase()}/lista/posti$q", "GET", h)
            if (!r.ok) return null
            // A body that is not a JSON object, or lacks numeric dispositivi and limite, gives
            // null.
            val o = Json.Lettore(StringReader(r.body)).valore() as? Map<*, *> ?: return null
            val n = (o["dispositivi"] as? Number)?.toInt() ?: return null
            val lim = (o["limite"] as? Number)?.toInt() ?: return null
            Pair(n, lim)
        } catch (_: Exception) { null }
    }

    /** Registra la playlist e restituisce il posto: Pieno col limite se il
     * server risponde 409 ``limite_dispositivi``. */
    suspend fun chiediPosto(nome: String, apiRoot: String?, username: String?, maxConnections: Int? = null): AccessoDns.Posto {
        val did = identita().first ?: return AccessoDns.Posto.Ignoto
        if (!abilitata || nome.isEmpty()) return AccessoDns.Posto.Ignoto
        return try {
            val body = corpoLista(maxConnections, did, nome, apiRoot, username)
            val r = domini.fetch(
                "${domini.appPath()}_bo/register-playlist",
                "POST",
                headersMetadati(),
                body,
                oltre200 = setOf(409),
            )
            if (r.ok) AccessoDns.Posto.Libero
            else {
                val o = try { Json.Lettore(StringReader(r.body)).valore() as? Map<*, *> } catch (_: Exception) { null }
                // In chiediPosto a 409 reply is read as a result: with codice limite_dispositivi
                // it means the device limit is reached.
                if (r.status == 409 && o?.get("codice") == "limite_dispositivi")
                    // A missing limite gives Pieno(0).
                    AccessoDns.Posto.Pieno((o?.get("limite") as? Number)?.toInt() ?: 0)
                else AccessoDns.Posto.Ignoto
            }
        } catch (e: kotlin.coroutines.cancellation.CancellationException) {
            throw e
        } catch (_: Exception) { AccessoDns.Posto.Ignoto }
    }

    companion object {
        private val MAI_CAMPIONATI = setOf("login", "proxy_on", "proxy_off",
            "categoria_vuota", "errore_player", "riproduzione_ok", "accesso_fallito")

        /**
         * max_connections is left out when null; host and username are always sent, possibly as
         * null.
         */
        private fun corpoLista(maxConnections: Int?, did: String, nome: String, apiRoot: String?, username: String?): String =
            Xui.serializza(LinkedHashMap<String, Any?>().also { b ->
                b["did"] = did
                b["name"] = nome
                b["host"] = apiRoot
                b["username"] = username
                if (maxConnections != null) b["max_connections"] = maxConnections
            })

    }

    /** Toglie la registrazione della playlist dal server.
     * ``origine``, se presente, viene inviata al server. */
    suspend fun unregisterPlaylist(nome: String, origine: String? = null): Boolean {
        val did = identita().first ?: return false
        if (!abilitata || nome.isEmpty()) return false
        return try {
            val corpo = LinkedHashMap<String, String>().also { b ->
                b["did"] = did
                b["name"] = nome
                // An empty origine is not sent.
                if (!origine.isNullOrEmpty()) b["origine"] = origine
            }
            domini.fetch(
                "${domini.appPath()}_bo/unregister-playlist",
                "POST",
                headersMetadati(),
                Xui.serializza(corpo),
            ).ok
        } catch (_e: Exception) { false }
    }

    // Eventi durevoli: persistiti (caricaDurevoli/scriviDurevoli), inviati
    // senza campionamento e tolti dopo l'invio riuscito.

    /** Carica gli eventi durevoli persistiti, una volta sola. */
    fun caricaDurevoli() {
        if (durevoliLetti) return
        // Set before reading, so a failed or unreadable load is not retried in this instance.
        durevoliLetti = true
        try {
            val raw = leggiDurevoli() ?: return
            val lista = Json.Lettore(StringReader(raw)).valore() as? List<*> ?: return
            for (e in lista) {
                val m = e as? Map<*, *> ?: continue
                val tipo = m["type"] as? String ?: continue
                durevoli.add(tipo to (m["meta"] as? String))
            }
        } catch (_: Exception) {}
    }

    fun scriviDurevoli() {
        try {
            salvaDurevoli(Xui.serializza(durevoli.map { mapOf("type" to it.first, "meta" to it.second) }))
        } catch (_: Exception) {}
    }

    /** Heartbeat ``GET /device-state``: aggiorna blocco, posta, versioni e
     * vetrine; restituisce lo stato ``blocked`` o null. */
    suspend fun verificaBlocco(): Boolean? {
        val did = identita().first ?: return null
        val utente = try { utenteInUso() } catch (_: Exception) { null }
        val headers = try { identita().second?.let { mapOf("X-Device-Secret" to it) } ?: emptyMap() } catch (_: Exception) { return null }
        // disc counts from 1: corrente() = 0 gives disc=1. If the lookup throws, the whole
        // heartbeat returns null.
        val disc = try { if (domini.catena.sorgenti().isEmpty()) null else domini.corrente() + 1 } catch (_: Exception) { return null }

        // ``disc``: disco in uso (da 1), solo se la catena ha sorgenti.
        val r = try {
            var q = "did=${Xui.encodeURIComponent(did)}"
            if (!utente.isNullOrEmpty()) q += "&u=${Xui.encodeURIComponent(utente)}"
            if (disc != null) q += "&disc=$disc"
            // The result is appended as is, so it must bring its own & separators.
            q += parametriCf1(disc)
            domini.fetchWithTimeout("${domini.apiBase()}/device-state?$q", "GET", headers)
        } catch (_: Exception) { return null }

        return try {
            val o = Xui.obj(Xui.parse(r.body)) ?: return null
            // Called even when disc_force is missing or not numeric, with null.
            if (disc != null) try { domini.forza(Xui.stringa(o["disc_force"])?.toIntOrNull()) } catch (_: Exception) {}
            if (o["posta"] == true) try { suPosta() } catch (_: Exception) {}
            if (!utente.isNullOrEmpty()) {
                // A missing or non-numeric pv is passed on as null.
                try { suVersioneDati(versioneDati(o["pv"])?.toLongOrNull()) } catch (_: Exception) {}
            }
            // Each callback has its own try, so one failing does not stop the rest or the blocked
            // check.
            versioneDati(o["vetrine"])?.let { v -> try { suVetrine(v) } catch (_: Exception) {} }
            versioneDati(o["classifica"])?.let { v -> try { suClassifica(v) } catch (_: Exception) {} }
            versioneDati(o["generi"])?.let { v -> try { suGeneri(v) } catch (_: Exception) {} }
            versioneDati(o["categorie_img"])?.let { v -> try { suGraficaCategorie(v) } catch (_: Exception) {} }
            versioneDati(o["correlati"])?.let { v -> try { suCorrelati(v) } catch (_: Exception) {} }
            versioneDati(o["attori"])?.let { v -> try { suAttori(v) } catch (_: Exception) {} }
            versioneDati(o["piu_cercati"])?.let { v -> try { suPiuCercati(v) } catch (_: Exception) {} }
            versioneDati(o["squadre"])?.let { v -> try { suSquadre(v) } catch (_: Exception) {} }
            if (o.containsKey("squadre_campionati")) {
                // Con la chiave presente si passa anche un valore nullo.
                try { suSquadreCampionati(versioneDati(o["squadre_campionati"])) } catch (_: Exception) {}
            }
            // Versioni delle risorse in cache; i valori vuoti sono scartati.
            try {
                val versioniCache = CacheDispositivo.RISORSE.mapNotNull { risorsa ->
                    versioneDati(o[risorsa])?.takeIf { it.isNotBlank() }?.let { risorsa to it }
                }.toMap()
                suVersioniCache(versioniCache)
            } catch (_: Exception) {}
            if (!utente.isNullOrEmpty()) (o["privacy"] as? Boolean)?.let { priv ->
                try { suPrivacyLista(utente, priv) } catch (_: Exception) {}
            }
            // Without a boolean blocked the result is null, though the callbacks above have
            // already run.
            val b = o["blocked"] as? Boolean ?: return null
            val prec = bloccato
            bloccato = b
            // suBlocco fires only on a change; bloccato starts false, so the first true reply
            // triggers it.
            if (prec != b) suBlocco(b)
            b
        } catch (_: Exception) { null }
    }

    /**
     * 3.0 gives "3" and 2.5 gives "2.5"; whole doubles of 1e15 or more keep Double text such as
     * "1.0E15"; lists and maps give null.
     */
    private fun versioneDati(raw: Any?): String? = when (raw) {
        null -> null
        is String -> raw
        is Int, is Long -> raw.toString()
        is Number -> raw.toDouble().let { n ->
            if (n == kotlin.math.floor(n) && kotlin.math.abs(n) < 1e15) n.toLong().toString() else n.toString()
        }
        is Boolean -> raw.toString()
        else -> null
    }
}
