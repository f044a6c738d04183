package top.comunicazione.player.core

/**
 * Raccolta dei dati diagnostici sull'uscita audio: tipo di uscita, codifica,
 * decoder, traccia scelta e formati che il dispositivo dichiara di supportare.
 */
object UscitaAudio {

    // Codifiche passthrough/bitstream, incluse solo se il dispositivo ne
    // dichiara il supporto.
    val PASSTHROUGH = listOf(
        5 to "ac3",
        6 to "eac3",
        18 to "eac3_joc",
        17 to "ac4",
        7 to "dts",
        8 to "dts_hd",
        30 to "dts_uhd",
        14 to "truehd",
    )

    data class Uscita(
        val encoding: Int,
        val frequenza: Int,
        val channelConfig: Int,
        val tunneling: Boolean,
        val offload: Boolean,
        /** Dimensione del buffer di uscita in byte. */
        val bufferByte: Int,
    )

    data class Traccia(
        val frequenza: Int,
        val canali: Int,
        val mime: String?,
        /** Codec audio scelto per la riproduzione. */
        val codec: String?,
    ) {
        override fun toString(): String =
            "Traccia(mime=$mime, codec=$codec, frequenza=$frequenza, canali=$canali)"

        override fun hashCode(): Int =
            (((mime?.hashCode() ?: 0) * 31 + (codec?.hashCode() ?: 0)) * 31 + frequenza) * 31 + canali
    }

    data class Capacita(val formati: List<String>, val canaliMax: Int)

    data class Dati(
        val uscita: Uscita?,
        val decoder: String?,
        val traccia: Traccia?,
        val capacita: Capacita?,
        val latenzaMs: Int?,
        val formatoFlusso: String?,
        val player: String?,
    )

    /** Riduce il tipo di riproduzione a una categoria diagnostica. */
    fun tipo(playType: String?): String = when (playType) {
        "live" -> "live"
        "vod", "film" -> "vod"
        "episodio" -> "serie"
        "archivio", "registrazione" -> "archivio"
        else -> "altro"
    }

    /** Campi diagnostici dichiarati dal client. */
    fun campi(d: Dati): LinkedHashMap<String, Any> = linkedMapOf<String, Any>().apply {
        d.uscita?.let { u ->
            val bpk = bytePcm(u.encoding) // 0 se non è PCM
            // The channel mask has one bit per channel, so the count of set bits is the channel
            // count; a mask with two bits gives 2.
            val canali = Integer.bitCount(u.channelConfig)
            put(
                "uscita_audio", when {
                    // Offload is checked before PCM, so an offloaded PCM encoding is reported as
                    // offload. The key built in chiave follows the same order.
                    u.offload -> "offload"
                    bpk > 0 -> "pcm"
                    else -> "passthrough"
                },
            )
            put("codifica_uscita", codifica(u.encoding))
            put("frequenza_uscita", u.frequenza)
            put("canali_uscita", canali)
            put("tunneling", u.tunneling)
            // Durata del buffer di uscita: millisecondi = byte x 1000 / (byte per campione x canali x frequenza).
            // Solo per l'uscita PCM (offload/passthrough non hanno un buffer PCM).
            val buffMs = when {
                // Integer bytes times 1000 overflow Int above about 2.1 MB, so the division is
                // done in Long. With 16-bit stereo at 48000 Hz, 19200 bytes give 19200 × 1000 / (2
                // × 2 × 48000) = 100 ms. A zero or negative factor leaves the field out.
                u.offload || bpk == 0 || canali == 0 || u.frequenza <= 0 || u.bufferByte <= 0 -> null
                else -> (u.bufferByte * 1000L / (bpk.toLong() * canali * u.frequenza)).toInt()
            }
            if (buffMs != null) put("buffer_uscita_ms", buffMs)
        }
        // The ffmpeg flag tests the prefix of the untruncated decoder name.
        d.decoder?.let { put("decoder_audio", it.take(80)); put("ffmpeg", it.startsWith("ffmpeg")) }
        d.traccia?.let { t ->
            t.mime?.let { put("mime_audio", it.take(40)) }
            t.codec?.let { put("codec_audio_scelto", it.take(40)) }
            // Zero or negative values are left out rather than reported.
            if (t.frequenza > 0) put("frequenza_traccia", t.frequenza)
            if (t.canali > 0) put("canali_traccia", t.canali)
        }
        d.capacita?.let {
            put("formati_uscita", it.formati.joinToString(","))
            put("canali_max_uscita", it.canaliMax)
        }
        d.latenzaMs?.let { put("latenza_uscita_ms", it) }
        d.formatoFlusso?.let { put("formato_flusso", it) }
        d.player?.let { put("player", it) }
    }

    /** Chiave che identifica una configurazione di uscita audio insieme al tipo di riproduzione. */
    fun chiave(u: Uscita, playType: String?): String = listOf(
        when {
            u.offload -> "offload";
            bytePcm(u.encoding) > 0 -> "pcm"; else -> "passthrough"
        },
        codifica(u.encoding), u.frequenza, Integer.bitCount(u.channelConfig),
        u.tunneling, playType ?: "",
    ).joinToString("|")

    fun formatiDichiarati(isSupported: (Int) -> Boolean): List<String> {
        val out = mutableListOf("pcm")
        // A probe that throws counts as unsupported. The output keeps PASSTHROUGH order, and "pcm"
        // is always first.
        PASSTHROUGH.filter { p -> kotlin.runCatching { isSupported(p.first) }.getOrDefault(false) }
            .forEach { p -> out += p.second }
        return out
    }

    fun meta(tipo: String?, d: Dati, ambiente: ErrorePlayer.Ambiente): LinkedHashMap<String, Any?> = linkedMapOf<String, Any?>(
        "tipo" to tipo,
    ).apply {
        // Fields from campi are added after "tipo", so "tipo" stays first. A later key with the
        // same name overwrites the earlier value.
        putAll(campi(d))
        // Ambiente del dispositivo e versione dell'app.
        put("modello", ambiente.modello.take(80))
        put("sdk", ambiente.sdk)
        put("app", "0.1.151 c151")
        put("brand", "examplebrand")
    }

    fun codifica(enc: Int): String = when (enc) {
        268435456 -> "pcm_16_be"
        3 -> "pcm_8"
        2 -> "pcm_16"
        21 -> "pcm_24"
        22 -> "pcm_32"
        4 -> "pcm_float"
        1342177280 -> "pcm_24_be"
        1610612736 -> "pcm_32_be"
        9 -> "mp3"
        10 -> "aac_lc"; 11 -> "aac_he_v1"; 12 -> "aac_he_v2"; 15 -> "aac_eld"
        16 -> "aac_xhe"; 1073741824 -> "aac_er_bsac"
        5 -> "ac3"; 6 -> "eac3"; 18 -> "eac3_joc"
        14 -> "truehd"; 17 -> "ac4"
        7 -> "dts"; 8 -> "dts_hd"; 30 -> "dts_uhd"
        20 -> "opus"
        else -> "codifica_$enc"
    }

    /** Byte per campione della codifica PCM (0 se non è PCM). */
    fun bytePcm(enc: Int): Int = when (enc) {
        3 -> 1 // ENCODING_PCM_8BIT
        2 -> 2 // ENCODING_PCM_16BIT
        21 -> 3 // ENCODING_PCM_24BIT
        4, 22 -> 4 // ENCODING_PCM_FLOAT / PCM_32BIT
        268435456 -> 2 // PCM 16 big-endian
        1342177280 -> 3 // PCM 24 big-endian
        1610612736 -> 4 // PCM 32 big-endian
        else -> 0
    }
}
