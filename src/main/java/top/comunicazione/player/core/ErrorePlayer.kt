/*
 * Builds the flat metadata map for a player error report without touching Android APIs. The entry
 * point is meta. It decodes the video codec tag through profiloLivello and formats the decoder
 * entries using numero and the level tables. It adds device fields and merges extra keys. Last, it
 * shrinks the map until its Xui.serializza form is at most 3800 characters. rispostaNonVideo is a
 * separate check on an HTTP response.
 */
package top.comunicazione.player.core

/**
 * Logica PURA (zero android) della segnalazione errori del player: costruisce
 * la mappa dei metadati dell'errore, con l'ambiente del dispositivo.
 */
object ErrorePlayer {

    /** Ambiente del dispositivo; versione e marchio dell'app sono fissi. */
    data class Ambiente(val sdk: Int, val modello: String, val android: String) {
        /**
         * Mixes the three fields with two fixed strings using the 31 multiplier. Equality is still
         * the generated one over sdk, modello and android, so equal instances keep equal hashes
         * because the added terms are constants.
         */
        override fun hashCode(): Int =
            (((modello.hashCode() * 31 + android.hashCode()) * 31 + sdk) * 31 + "0.1.151 c151".hashCode()) * 31 +
                "marchio".hashCode()

        override fun toString(): String =
            "Ambiente(modello=$modello, android=$android, sdk=$sdk, app=0.1.151 c151, brand=marchio)"
    }

    /** Contenuto in riproduzione al momento dell'evento. */
    data class Contenuto(val tipo: String, val id: String, val nome: String?)

    /** Decoder con risoluzione massima e livelli supportati. */
    data class Decoder(
        val nome: String,
        val maxLarghezza: Int?,
        val maxAltezza: Int?,
        val livelli: LinkedHashMap<Int, String>
    )

    // Livelli AVC (costante di livello → nome) e nomi dei livelli HEVC.
    val LIVELLI_AVC = listOf(
        1 to "1", 2 to "1b", 4 to "1.1", 8 to "1.2", 16 to "1.3", 32 to "2",
        64 to "2.1", 128 to "2.2", 256 to "3", 512 to "3.1", 1024 to "3.2",
        2048 to "4", 4096 to "4.1", 8192 to "4.2", 16384 to "5", 32768 to "5.1",
        65536 to "5.2", 131072 to "6", 262144 to "6.1", 524288 to "6.2"
    )
    val NOMI_HEVC = listOf("1", "2", "2.1", "3", "3.1", "4", "4.1", "5", "5.1", "5.2", "6", "6.1", "6.2")

    /**
     * Turns a level name into a number. "1b" becomes 1.05, so it falls between "1" and "1.1". Any
     * other non-numeric text, or null, gives null.
     */
    fun numero(chiave: String?): Double? {
        if (chiave == null) return null
        if (chiave == "1b") return 1.05
        return chiave.toDoubleOrNull()
    }

    @Suppress("MagicNumber", "CyclomaticComplexMethod")
    fun profiloLivello(tag: String?): Pair<String?, String?> {
        // A null or blank tag splits into a single empty part whose family matches no branch, so
        // the result is null to null.
        val parti = (tag ?: "").trim().split('.')
        val famiglia = parti.getOrNull(0)?.lowercase() ?: return null to null
        return when (famiglia) {
            "avc1", "avc3" -> {
                val esa = parti.getOrNull(1) ?: return null to null
                if (esa.length != 6) return null to null
                // The six hex digits hold the profile in the first two and the level in the last
                // two. For "avc1.64001F", 0x64 is 100, which gives High, and 0x1F is 31, which
                // gives "3.1".
                val profilo = esa.substring(0, 2).toIntOrNull(16)
                val livello = esa.substring(4, 6).toIntOrNull(16)
                val profiloNome = when (profilo) {
                    66 -> "Baseline"; 77 -> "Main"; 88 -> "Extended"; 100 -> "High"
                    110 -> "High10"; 122 -> "High422"; 244 -> "High444"
                    null -> null; else -> profilo.toString()
                }
                val livelloNome = livello?.let {
                    // Level 9 is the special "1b" level. Otherwise the tens digit is the major
                    // number and the units digit is the minor one, so 40 gives "4".
                    if (it == 9) "1b" else { val m = it % 10; val M = it / 10; if (m == 0) "$M" else "$M.$m" }
                }
                profiloNome to livelloNome
            }
            "hev1", "hvc1" -> {
                // Strips a leading A, B or C space letter, so "A1" and "1" both give profile 1,
                // Main.
                val sub = parti.getOrNull(1)?.trimStart('A', 'B', 'C', 'a', 'b', 'c')?.toIntOrNull()
                val level = parti.firstOrNull { it.length > 1 && (it[0] == 'L' || it[0] == 'H') && it.substring(1).toIntOrNull() != null }
                val profiloNome = when (sub) {
                    1 -> "Main"; 2 -> "Main10"; 3 -> "MainStill"; 4 -> "RExt"
                    null -> null; else -> sub.toString()
                }
                // HEVC levels are thirty times the level number. L93 gives 31, which is "3.1", and
                // L120 gives 40, which is "4".
                val livelloNome = level?.substring(1)?.toIntOrNull()?.let {
                    val m = (it / 3) % 10; val M = it / 3 / 10; if (m == 0) "$M" else "$M.$m"
                }
                profiloNome to livelloNome
            }
            else -> null to null
        }
    }

    /**
     * `true` se la risposta non è un file video: content-type che inizia per
     * "text/html", oppure lunghezza nota inferiore a 1024 byte.
     */
    fun rispostaNonVideo(contentLength: Long, contentType: String?): Boolean =
        contentType?.trim()?.lowercase()?.startsWith("text/html") == true ||
            (contentLength in 0L..1023L)

    /**
     * Costruisce la mappa della segnalazione. Decoder al massimo 6, messaggio
     * e motivo a 240 caratteri; se la serializzazione supera 3800 caratteri
     * si accorcia campo per campo.
     */
    @Suppress("LongParameterList", "LongMethod", "MagicNumber")
    fun meta(
        esito: String,
        codice: String?,
        messaggio: String?,
        http: Int?,
        motivo: String?,
        contenuto: Contenuto?,
        mimeVideo: String?,
        codecVideo: String?,
        larghezza: Int,
        altezza: Int,
        fps: Float?,
        codecAudio: List<String>,
        decoders: List<Decoder>,
        ambiente: Ambiente,
        privacy: String,
        nodo: String?,
        extra: Map<String, Any?>
    ): LinkedHashMap<String, Any?> {
        // Both halves of the pair are null when the tag is missing or unrecognised, and they are
        // stored as null values.
        val (profilo, livello) = profiloLivello(codecVideo)
        val m = LinkedHashMap<String, Any?>()
        m["esito"] = esito
        codice?.let { m["codice"] = it }
        if (!messaggio.isNullOrEmpty()) m["messaggio"] = messaggio.take(240)
        http?.let { m["http"] = it }
        if (!motivo.isNullOrEmpty()) m["motivo"] = motivo.take(240)
        m["tipo"] = contenuto?.tipo
        m["id"] = contenuto?.id
        m["nome"] = contenuto?.nome?.take(120)
        m["mime_video"] = mimeVideo
        m["codec_video"] = codecVideo
        m["profilo"] = profilo
        m["livello"] = livello
        // Set only when both sides are positive, for example "1920x1080"; otherwise it is null.
        m["risoluzione"] = if (larghezza > 0 && altezza > 0) "${larghezza}x${altezza}" else null
        // Rounds to two decimals. For example, 29.97003 becomes 2997 hundredths, which is 29.97.
        // Zero, negative, NaN and infinite rates give null.
        m["fps"] = fps?.takeIf { it > 0f && !it.isNaN() && !it.isInfinite() }
            ?.let { Math.round(it * 100) / 100.0 }
        // Keeps at most eight audio codecs, joined with commas. An empty list stores null instead
        // of an empty string.
        m["codec_audio"] = codecAudio.take(8).joinToString(",").ifEmpty { null }
        // Formats up to six decoders as the name, an optional max size, and a comma-joined list of
        // level entries. Each line is cut to 160 characters.
        m["decoder"] = decoders.take(6).map { d ->
            val ceil = if (d.maxLarghezza != null && d.maxAltezza != null)
                " ${d.maxLarghezza}x${d.maxAltezza}" else ""
            val liv = if (d.livelli.isEmpty()) ""
                else " " + d.livelli.entries.joinToString(",") { (k, v) ->
                    val pOrd = if (k > 100) k - 100 else k
                    val lIdx = numero(v)?.toInt()
                    val codecType = if (k > 100) "hevc" else "avc"
                    val nomiList = if (codecType == "avc") LIVELLI_AVC else NOMI_HEVC
                    "$pOrd.${nomiList.getOrNull(lIdx ?: 0) ?: "0"}"
                }
            "${d.nome}$ceil$liv".take(160)
        }
        m["modello"] = ambiente.modello.take(80)
        m["android"] = ambiente.android
        m["sdk"] = ambiente.sdk
        m["privacy"] = privacy
        m["nodo"] = nodo
        m["app"] = "0.1.151 c151"
        m["brand"] = "marchio"
        // Extra keys never overwrite a field already set above. Duplicates are silently dropped.
        extra.forEach { (k, v) -> if (!m.containsKey(k)) m[k] = v }
        // Oltre 3800 caratteri: prima si tolgono decoder uno alla volta, poi si
        // accorciano messaggio e nome, poi si svuotano i decoder e infine si
        // taglia il motivo.
        while (Xui.serializza(m).length > 3800) {
            @Suppress("UNCHECKED_CAST")
            val decoder = m["decoder"] as List<String>
            // Every branch shrinks something, so the loop ends. Decoders go one by one, messaggio
            // drops to 60 and nome to 40, then decoders are emptied.
            if (decoder.size > 1) { m["decoder"] = decoder.dropLast(1); continue }
            if (m["messaggio"] is String && (m["messaggio"] as String).length > 60) {
                m["messaggio"] = (m["messaggio"] as String).take(60); continue
            }
            if (m["nome"] is String && (m["nome"] as String).length > 40) {
                m["nome"] = (m["nome"] as String).take(40); continue
            }
            if (decoder.isNotEmpty()) { m["decoder"] = emptyList<String>(); continue }
            // The last resort cuts motivo to 60 and stops, even if the text is still over the
            // limit.
            m["motivo"] = (m["motivo"] as? String)?.take(60); break
        }
        return m
    }
}
