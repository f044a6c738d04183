/*
 * Turns each profile's lists and single values into `Voce` entries, each keyed by a stable id, and
 * writes incoming entries back into those same fields. `voci` and `vociCampi` read the fields
 * through `Profili.campi`. `impronta` reduces each entry's data to a short fingerprint, and
 * `differenze` compares those fingerprints with the snapshot kept in `Stato` to pick out changed,
 * new and vanished entries. `operazioni` turns entries into outgoing rows, and `vociDa` parses
 * incoming rows back into entries. `unione` and `applica` then rewrite the profiles through
 * `Profili.conCampi`. The snapshot, version and signature live under the `portabilita` key of
 * `extra`, read by `stato` and written by `conStato`; `svuota` and `svuotaParte` empty the list
 * fields.
 */
package top.comunicazione.player.core

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlin.math.abs
import kotlin.math.floor

/**
 * Portabilità dei profili.
 *
 * Traduce i campi di ogni profilo in voci con un'identità stabile (tipo, chiave, profilo), calcola
 * le differenze rispetto a un'istantanea di impronte e applica ai profili le voci arrivate.
 */
object Portabilita {

    /** Un campo portato di un profilo. `p` è il numero del profilo. */
    data class Voce(val tipo: String, val chiave: String, val dati: Map<String, Any?>?, val at: Long, val p: Int) {
        /** Il profilo 1 non porta il prefisso `p#`. */
        val id: String get() = if (p == 1) "$tipo|$chiave" else "$p#$tipo|$chiave"
        /** `dati == null` → la voce è tolta: il campo va rimosso. */
        val tolta: Boolean get() = dati == null
    }

    /**
     * Maps the tab key carried by an `ordinamento` entry to the profile field holding that order.
     * It is used when reading, when applying, and by `svuota` to remove both fields.
     */
    private val ORDINE_CAMPI = mapOf("film" to "ordinamentoFilm", "serie" to "ordinamentoSerie")
    /**
     * Keys of `impostazione` entries that are dropped both when parsing incoming rows and when
     * generating removals in `differenze`.
     */
    private val IGNORATE = setOf("classifica_tmdb", "generi_tmdb")

    /** Le chiavi del profilo che vengono azzerate, per famiglia. */
    private val CAMPI_AZZERAMENTO = mapOf(
        "cronologia" to listOf(
            "channelHistory", "continueWatchingMovies", "continueWatchingMoviesTitoli",
            "continueWatchingSeries", "continueWatchingSeriesTitoli", "ultimiEpisodiSerie",
        ),
        "preferiti" to listOf("favoriteMovies", "favoriteSeries", "favoritesLiveTV"),
    )

    /** I tipi di voce di ciascuna famiglia di azzeramento. */
    val TIPI_AZZERAMENTO = mapOf(
        "cronologia" to setOf("cronologia", "ripresa_film", "ripresa_serie"),
        "preferiti" to setOf("pref_film", "pref_serie", "pref_live"),
    )

    /** Azzera, nel profilo [numero], tutti gli elenchi delle famiglie indicate. */
    fun svuotaParte(extra: Map<String, Any?>, numero: Int, tipi: List<String>): Map<String, Any?> {
        // A family not present in `CAMPI_AZZERAMENTO` yields an empty key list through `orEmpty`,
        // so it changes nothing.
        val campi = Profili.campi(numero, extra).toMutableMap()
        for (famiglia in tipi) {
            for (chiaveCampo in CAMPI_AZZERAMENTO[famiglia].orEmpty()) {
                campi[chiaveCampo] = emptyList<Any?>()
            }
        }
        return Profili.conCampi(extra, numero, campi)
    }

    /** Azzera preferiti, cronologia e ripresa e toglie gli ordinamenti in tutti i profili (anche quello in uso). */
    fun svuota(extra: Map<String, Any?>): Map<String, Any?> {
        var out = extra
        // Adds the in-use profile to the listed ones and removes duplicates, so the profile in use
        // is cleared even when it is missing from the list, and no profile is handled twice.
        val profili = Profili.elenco(out).map { it.n }.plus(Profili.inUso(out)).distinct()
        for (n in profili) {
            val c = Profili.campi(n, out).toMutableMap()
            // These nine fields are exactly the union of both `CAMPI_AZZERAMENTO` families.
            listOf(
                "favoriteMovies", "favoriteSeries", "favoritesLiveTV", "channelHistory",
                "continueWatchingMovies", "continueWatchingMoviesTitoli",
                "continueWatchingSeries", "continueWatchingSeriesTitoli", "ultimiEpisodiSerie",
            ).forEach { c[it] = emptyList<Any?>() }
            // Order fields are removed rather than emptied, so the profile falls back to having no
            // stored order.
            ORDINE_CAMPI.values.forEach { c.remove(it) }
            // `out` is reassigned on every pass, so each `conCampi` call builds on the previous
            // profile's result.
            out = Profili.conCampi(out, n, c)
        }
        return out
    }

    // ---- la lente: identità di ogni campo ----------------------------------------------------

    internal fun vociCampi(numero: Int, campi: Map<String, Any?>): MutableMap<String, Voce> {
        // Keyed by `Voce.id`; a later entry with the same id overwrites an earlier one, so
        // duplicate rows in a list collapse to the last one.
        val r = mutableMapOf<String, Voce>()
        // Entries with an empty key are skipped, e.g. a favourite with no `stream_id` gives
        // `t(null) == ""` and is dropped.
        fun add(v: Voce) { if (v.chiave.isNotEmpty()) r[v.id] = v }
        // Every local entry gets `at = 0`; only incoming entries carry a timestamp, which
        // `applicaCampi` uses for ordering.
        for (f in lista("favoriteMovies", campi)) add(Voce("pref_film", t(f["stream_id"]), f, 0L, numero))
        for (f in lista("favoriteSeries", campi)) add(Voce("pref_serie", t(f["series_id"]), f, 0L, numero))
        for (f in lista("favoritesLiveTV", campi)) add(Voce("pref_live", t(f["stream_id"]), f, 0L, numero))
        for (h in lista("channelHistory", campi)) add(Voce("cronologia", t(h["stream_id"]), h, 0L, numero))
        // Title rows indexed by `stream_id`; with duplicates `associateBy` keeps the last row.
        val titoli = lista("continueWatchingMoviesTitoli", campi).associateBy { t(it["stream_id"]) }
        for (r2 in lista("continueWatchingMovies", campi)) {
            val id = t(r2["itemId"]); if (id.isEmpty()) continue
            // Only position, duration and the optional whole title row are carried; `lungo`
            // truncates, so `resumeTime` "12.7" becomes 12.
            val dati = mutableMapOf<String, Any?>(
                "pos" to lungo(r2["resumeTime"]), "dur" to lungo(r2["duration"]),
            )
            titoli[id]?.let { dati["titolo"] = it }
            add(Voce("ripresa_film", id, dati, 0L, numero))
        }
        val titoliSerie = lista("continueWatchingSeriesTitoli", campi).associateBy { t(it["series_id"]) }
        for (r2 in lista("continueWatchingSeries", campi)) {
            // Rows whose `itemId` is not a string are skipped. A missing `episodeId` gives an
            // empty episode, so the key becomes e.g. "42|".
            val serie = Xui.stringa(r2["itemId"]) ?: continue
            val ep = Xui.stringa(r2["episodeId"]) ?: ""
            val dati = mutableMapOf<String, Any?>(
                "pos" to lungo(r2["resumeTime"]), "dur" to lungo(r2["duration"]),
                "serie" to serie, "episodio" to ep,
            )
            titoliSerie[serie]?.let { dati["titolo"] = it }
            add(Voce("ripresa_serie", "$serie|$ep", dati, 0L, numero))
        }
        // Valori singoli del profilo.
        (campi["parentalPassword"] as? String)?.takeIf { it.isNotEmpty() }
            ?.let { add(Voce("parental", "pin", mapOf("h" to it), 0L, numero)) }
        // One entry per tab with a non-empty stored order, keyed "film" or "serie".
        for ((tab, campo) in ORDINE_CAMPI) {
            (campi[campo] as? String)?.takeIf { it.isNotEmpty() }
                ?.let { add(Voce("ordinamento", tab, mapOf("valore" to it), 0L, numero)) }
        }
        // Rows without a string `chiave` are skipped, and a missing `nome` is carried as "".
        for (c in lista("catBambino", campi)) {
            val chiave = c["chiave"] as? String ?: continue
            add(Voce("cat_bambino", chiave, mapOf("nome" to (c["nome"] ?: "")), 0L, numero))
        }
        // Le scelte sulle categorie (spenta, rinominata, ordine) vanno portate; la chiave è quella
        // che la scelta porta già.
        for (s in Categorie.scelte(campi)) {
            val dati = mutableMapOf<String, Any?>("nome" to s.nome)
            // `off` is written only when the category is off, and `r` only when it is set, so
            // default choices fingerprint identically.
            if (s.off) dati["off"] = 1
            s.r?.let { dati["r"] = it }
            add(Voce("categoria", s.chiave, dati, 0L, numero))
        }
        // Le impostazioni portate del profilo.
        if (Profili.noCronologia(campi)) add(Voce("impostazione", "no_cronologia", mapOf("valore" to 1), 0L, numero))
        // Emitted with `valore` 0 only when autoplay is off; a removal later restores autoplay in
        // `applicaCampi`.
        if (Profili.autoplaySpenta(campi)) add(Voce("impostazione", "riproduzione_automatica", mapOf("valore" to 0), 0L, numero))
        // Lo stile della home (moderno/classico), solo se salvato.
        StileProfilo.salvato(campi)?.let {
            val chiave = StileProfilo.CHIAVE
            // Stored as 1 for modern and 0 for classic, matching the numeric test used when
            // applying.
            add(Voce("impostazione", chiave, mapOf("valore" to if (it) 1 else 0), 0L, numero))
        }
        return r
    }

    /** Le voci ricevute, escluse quelle non valide o ignorate. */
    fun vociDa(remoto: Any?): List<Voce> {
        // A non-list payload gives no entries, and rows that are not maps are dropped.
        val righe = (remoto as? List<*>)?.filterIsInstance<Map<String, Any?>>().orEmpty()
        return righe.mapNotNull {
            val tipo = it["tipo"] as? String ?: return@mapNotNull null
            val chiave = Xui.stringa(it["chiave"]) ?: return@mapNotNull null
            if (ignorata(tipo, chiave)) return@mapNotNull null
            // `tolto == true` yields `dati == null`, i.e. a removal; otherwise the data object, or
            // an empty map if absent. `p` goes through a double, so "2.0" gives profile 2, and it
            // defaults to 1.
            Voce(tipo, chiave,
                dati = if (it["tolto"] == true) null else (Xui.obj(it["dati"]) ?: emptyMap()),
                at = Xui.stringa(it["at"])?.toLongOrNull() ?: 0L,
                p = Xui.stringa(it["p"])?.toDoubleOrNull()?.toInt() ?: 1)
        }
    }

    /** Le voci di tutti i profili sul dispositivo. */
    fun voci(extra: Map<String, Any?>): MutableMap<String, Voce> {
        val r = mutableMapOf<String, Voce>()
        // Only profiles in `Profili.elenco` are read. Ids of profiles other than 1 carry their
        // `p#` prefix, so `putAll` cannot mix profiles.
        for (p in Profili.elenco(extra)) r.putAll(vociCampi(p.n, Profili.campi(p.n, extra)))
        return r
    }

    /** Le voci come operazioni da inviare. */
    fun operazioni(voci: List<Voce>): List<Map<String, Any?>> = voci.map {
        // Removals carry no `dati`. The `at` timestamp is not included in either form.
        if (it.tolta) linkedMapOf("tipo" to it.tipo, "chiave" to it.chiave, "tolto" to true, "p" to it.p)
        else linkedMapOf("tipo" to it.tipo, "chiave" to it.chiave, "dati" to it.dati, "p" to it.p)
    }

    private fun ignorata(tipo: String, chiave: String) = tipo == "impostazione" && chiave in IGNORATE

    // ---- il fotogramma (impronta, firma) -----------------------------------------------------

    /** Una stringa canonica, stabile rispetto all'ordine delle chiavi. */
    private fun canonico(v: Any?): String = when (v) {
        // Map keys are sorted and non-string keys dropped; lists keep their order. Numbers go
        // through `textOf`, so `{"b":1,"a":[2.0]}` becomes `{"a":[2],"b":1}`.
        null -> "null"
        is Map<*, *> -> v.entries.filter { it.key is String }.sortedBy { it.key as String }
            .joinToString(",", "{", "}") { (k, x) -> "\"$k\":${canonico(x)}" }
        is List<*> -> v.joinToString(",", "[", "]") { canonico(it) }
        is Number -> textOf(v) ?: "0"
        else -> Xui.serializza(v)
    }

    /** Un'impronta corta dei dati di una voce; vuota per una voce assente o tolta. */
    fun impronta(v: Voce?): String = when {
        // Returning "" for absent or removed entries lets `differenze` treat a missing snapshot
        // value and a removal alike.
        v == null || v.tolta -> ""
        else -> {
            val s = canonico(v.dati)
            // Hex of `String.hashCode` plus the string length, e.g. "abc" has hash 96354, giving
            // "17862:3".
            Integer.toHexString(s.hashCode()) + ":" + s.length
        }
    }

    /** La firma HMAC-SHA256 di [impronta] con la password. */
    fun prova(password: String, impronta: String): String {
        // The password bytes are the HMAC key, and the message is "portabilita|" followed by the
        // fingerprint. The result is 32 bytes, printed as 64 lowercase hex characters.
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(password.toByteArray(), "HmacSHA256"))
        return mac.doFinal(("portabilita|$impronta").toByteArray()).joinToString("") {
            "%02x".format(it)
        }
    }

    // ---- il diff e l'unione ------------------------------------------------------------------

    /**
     * I cambiamenti da portare: voci il cui dato è cambiato rispetto all'istantanea, e voci tolte
     * per i campi scomparsi.
     */
    fun differenze(istantanea: Map<String, String>, voci: Map<String, Voce>): List<Voce> {
        val r = ArrayList<Voce>()
        for ((id, v) in voci) {
            // An id missing from the snapshot compares against "", and a present entry's
            // fingerprint is never empty, so new entries are always included.
            if (impronta(v) != (istantanea[id] ?: "")) r.add(v)
        }
        for ((id, imp) in istantanea) {
            // Only ids that had a non-empty fingerprint and are now gone locally become removals.
            if (imp.isNotEmpty() && !voci.containsKey(id)) {
                // Strips the profile prefix, e.g. "2#pref_film|7" gives "pref_film|7"; without
                // '#', `substringAfter` returns the whole id.
                val resto = id.substringAfter('#')
                if (!ignorata(resto.substringBefore('|'), resto.substringAfter('|'))) {
                    // "2#pref_film|7" gives profile 2; an id without a prefix, or with an
                    // unparseable one, belongs to profile 1.
                    val p = if ('#' in id) id.substringBefore('#').toIntOrNull() ?: 1 else 1
                    // The split is at the first '|' only, so "ripresa_serie|42|5" keeps "42|5" as
                    // its key.
                    r.add(Voce(resto.substringBefore('|'), resto.substringAfter('|'), null, 0L, p))
                }
            }
        }
        return r
    }

    /** Applica le voci arrivate e restituisce anche le voci locali che non sono arrivate. */
    fun unione(extra: Map<String, Any?>, arrivate: List<Voce>): Pair<Map<String, Any?>, List<Voce>> {
        // Local entries are computed before anything is applied, so `soloLocali` reflects the
        // state prior to merging.
        val locali = voci(extra)
        val ids = arrivate.map { it.id }.toSet()
        val soloLocali = locali.values.filter { it.id !in ids }
        return applica(extra, arrivate) to soloLocali
    }

    /** Applica le voci ai profili, raggruppate per numero di profilo. */
    internal fun applica(extra: Map<String, Any?>, voci: List<Voce>): Map<String, Any?> {
        var out = extra
        // Each profile's entries are applied to that profile's current fields, and `out` carries
        // earlier profiles' changes forward.
        for ((p, arrivate) in voci.groupBy { it.p }) {
            out = Profili.conCampi(out, p, applicaCampi(Profili.campi(p, out), arrivate))
        }
        return out
    }

    @Suppress("UNCHECKED_CAST")
    private fun applicaCampi(campi: Map<String, Any?>, arrivate: List<Voce>): Map<String, Any?> {
        // A copy that keeps the field order; the caller's map is not modified.
        val c = LinkedHashMap<String, Any?>(campi)
        // Toglie dall'elenco la riga con quella chiave e, se c'è, mette la nuova in cima o in fondo.
        fun sposta(campo: String, idCampo: String, chiave: String, nuovo: Map<String, Any?>?, inCima: Boolean, max: Int = Int.MAX_VALUE) {
            val righe = ArrayList(lista(campo, c))
            // Matching goes through `textOf`, so a stored numeric id 7 matches the key "7".
            righe.removeAll { textOf(it[idCampo]) == chiave }
            if (nuovo != null) {
                if (inCima) righe.add(0, nuovo) else righe.add(nuovo)
            }
            // Truncates to `max` after insertion, so with an entry at the head the oldest tail
            // rows are dropped.
            c[campo] = righe.take(max)
        }
        // Ascending `at`, so later timestamps are applied last and win; `sortedBy` is stable, so
        // ties keep arrival order.
        for (v in arrivate.sortedBy { it.at }) {
            val chiave = v.chiave
            val dati = v.dati
            when (v.tipo) {
                "pref_serie" -> sposta("favoriteSeries", "series_id", chiave, dati?.plus("series_id" to (dati["series_id"] ?: chiave)), true)
                "pref_film" -> sposta("favoriteMovies", "stream_id", chiave, dati?.plus("stream_id" to (dati["stream_id"] ?: chiave)), true)
                "pref_live" -> sposta("favoritesLiveTV", "stream_id", chiave, dati?.plus("stream_id" to (dati["stream_id"] ?: chiave)), false)
                "cat_bambino" -> sposta("catBambino", "chiave", chiave, dati?.let { linkedMapOf("chiave" to chiave, "nome" to (it["nome"] ?: "")) }, false)
                "ripresa_film" -> {
                    val righe = ArrayList(lista("continueWatchingMovies", c))
                    righe.removeAll { textOf(it["itemId"]) == chiave }
                    if (dati != null) {
                        righe.add(0, linkedMapOf("itemId" to chiave, "episodeId" to null, "resumeTime" to lungo(dati["pos"]),
                            "duration" to lungo(dati["dur"]), "type" to "movie"))
                    }
                    // The movie resume list is capped at 30 rows, with the newest at the head.
                    c["continueWatchingMovies"] = righe.take(30)
                    val tito = dati?.get("titolo") as? Map<String, Any?>
                    // The title is replaced when supplied and deleted on removal; data without a
                    // title leaves the existing title row as it is.
                    if (tito != null || v.tolta) {
                        sposta("continueWatchingMoviesTitoli", "stream_id", chiave, tito?.plus("stream_id" to (tito["stream_id"] ?: chiave)), true)
                    }
                }
                "impostazione" -> when (chiave) {
                    "no_cronologia" -> if ((dati?.get("valore") == true) || (textOf(dati?.get("valore"))?.toDoubleOrNull() ?: 0.0) != 0.0) c["noCronologia"] = true else c.remove("noCronologia")
                    "riproduzione_automatica" -> if (dati == null || dati["valore"] == true || (textOf(dati["valore"])?.toDoubleOrNull() ?: 0.0) != 0.0) c.remove("autoplaySpenta") else c["autoplaySpenta"] = true
                    // Lo stile viaggia come scelta del profilo: presente = quel valore, assente = seguire.
                    StileProfilo.CHIAVE -> {
                        // A removal gives null, meaning the style field is removed. `true` or any
                        // non-zero number is modern, e.g. "1" becomes 1.0 and thus true, while 0
                        // gives false.
                        val moderno = if (dati == null) null else (dati["valore"] == true || (textOf(dati["valore"])?.toDoubleOrNull() ?: 0.0) != 0.0)
                        if (moderno == null) c.remove("stileModerno") else c["stileModerno"] = moderno
                    }
                }
                "cronologia" -> sposta("channelHistory", "stream_id", chiave, dati?.plus("stream_id" to (dati["stream_id"] ?: chiave)), true, 50)
                "ripresa_serie" -> {
                    // Key "42|5" gives series "42" and episode "5"; "42|" gives an empty episode,
                    // stored as a null `episodeId`.
                    val serie = chiave.substringBefore('|')
                    val ep = chiave.substringAfter('|', "")
                    val righe = ArrayList(lista("continueWatchingSeries", c))
                    // Only the row for that exact series and episode is removed; other episodes of
                    // the same series stay.
                    righe.removeAll { Xui.stringa(it["itemId"]) == serie && (Xui.stringa(it["episodeId"]) ?: "") == ep }
                    if (dati != null) {
                        righe.add(0, linkedMapOf("itemId" to serie, "episodeId" to (if (ep.isEmpty()) null else ep),
                            "resumeTime" to lungo(dati["pos"]), "duration" to lungo(dati["dur"]), "type" to "series"))
                    }
                    // The series resume list is also capped at 30 rows.
                    c["continueWatchingSeries"] = righe.take(30)
                    val tito = dati?.get("titolo") as? Map<String, Any?>
                    if (tito != null) {
                        sposta("continueWatchingSeriesTitoli", "series_id", serie, tito.plus("series_id" to (tito["series_id"] ?: serie)), true)
                    } else if (righe.none { textOf(it["itemId"]) == serie }) {
                        // Nessun episodio della serie resta in ripresa: via anche il titolo.
                        sposta("continueWatchingSeriesTitoli", "series_id", serie, null, true)
                    }
                }
                "ordinamento" -> {
                    // Tabs not in `ORDINE_CAMPI` are ignored; an empty value or a removal deletes
                    // the field.
                    val campo = ORDINE_CAMPI[chiave]
                    if (campo != null) {
                        val valore = dati?.get("valore") as? String
                        if (!valore.isNullOrEmpty()) c[campo] = valore else c.remove(campo)
                    }
                }
                "parental" -> c["parentalPassword"] = dati?.get("h") as? String ?: ""
                "categoria" -> sposta("categorieProfilo", "chiave", chiave, dati?.let {
                    // Rebuilds the choice from the carried name, off flag and numeric `r`, then
                    // stores it in the form produced by `Categorie.mappa`.
                    Categorie.mappa(Categorie.Scelta(chiave, (it["nome"] as? String) ?: "",
                        Categorie.spenta(it["off"]), textOf(it["r"])?.toDoubleOrNull()))
                }, false)
            }
        }
        return c
    }

    // ---- stato portabilità (dentro impostazioni) ---------------------------------------------

    data class Stato(val versione: Long?, val istantanea: Map<String, String>, val prova: String?)

    fun stato(extra: Map<String, Any?>): Stato {
        /**
         * With no `portabilita` object, the state has no version, an empty snapshot and no
         * signature.
         */
        val s = Xui.obj(extra["portabilita"]) ?: return Stato(null, emptyMap(), null)
        /**
         * Snapshot values that are not strings become "", which `differenze` treats as absent.
         */
        @Suppress("UNCHECKED_CAST")
        return Stato(
            versione = Xui.stringa(s["v"])?.toLongOrNull(),
            istantanea = (Xui.obj(s["i"]) as? Map<String, Any?>)?.mapValues { it.value as? String ?: "" } ?: emptyMap(),
            prova = s["p"] as? String,
        )
    }

    /**
     * Replaces the whole `portabilita` object; null fields are written as null.
     */
    fun conStato(extra: Map<String, Any?>, stato: Stato): Map<String, Any?> = extra + ("portabilita" to linkedMapOf(
        "v" to stato.versione, "i" to stato.istantanea, "p" to stato.prova,
    ))

    // ---- utilità -----------------------------------------------------------------------------

    private fun lista(chiave: String, c: Map<String, Any?>): List<Map<String, Any?>> =
        (c[chiave] as? List<*>)?.filterIsInstance<Map<String, Any?>>().orEmpty()

    /**
     * Whole doubles below 1e15 print without a fraction, e.g. 5.0 becomes "5" while 2.5 stays
     * "2.5"; types other than those listed give null.
     */
    private fun textOf(v: Any?): String? = when (v) {
        null -> null; is String -> v; is Int, is Long -> v.toString()
        is Number -> v.toDouble().let { if (it == floor(it) && abs(it) < 1e15) it.toLong().toString() else it.toString() }
        is Boolean -> v.toString(); else -> null
    }
    /**
     * Truncates toward zero, e.g. "12.9" becomes 12; null or unparseable input gives 0.
     */
    private fun lungo(v: Any?): Long = textOf(v)?.toDoubleOrNull()?.toLong() ?: 0L
    private fun t(v: Any?): String = textOf(v) ?: ""
}
