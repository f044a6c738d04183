package top.comunicazione.player.core

/**
 * Logica pura per le tracce audio e dei sottotitoli: riconoscimento della
 * lingua, pulizia delle etichette e voci dei menu.
 */
object Tracce {

    /** Una traccia di sottotitoli. */
    data class Sottotitolo(
        val gruppo: Int,
        val indice: Int,
        val lingua: String?,
        val etichetta: String?,
        val forzata: Boolean,
        val formato: String?,
        val selezionata: Boolean,
        val predefinita: Boolean,
    )

    /** Chiave di una traccia: gruppo, indice, lingua, etichetta, forzata e formato. */
    fun chiave(s: Sottotitolo): String =
        "${s.gruppo}|${s.indice}|${s.lingua.orEmpty()}|${s.etichetta.orEmpty()}|${s.forzata}|${s.formato.orEmpty()}"

    /**
     * Codice lingua normalizzato (a due lettere quando e' noto), o null per i
     * codici privi di lingua (und/zxx/...). Accetta `ita`, `it`, `it-IT`, `eng`.
     */
    fun codiceLingua(raw: String?): String? {
        // Lowercases, turns "_" into "-" and keeps only the part before the first "-", so "it_IT",
        // "it-IT" and "IT" all become "it".
        val t = (raw ?: "").trim().lowercase().replace('_', '-').substringBefore('-')
        // This check comes before the lookups, so codes such as "und" or "zxx" return null and
        // never reach the tables.
        if (t in SENZA_LINGUA) return null
        // Codici bibliografici e vecchi codici: si passa al codice a due lettere.
        BIBLIOGRAFICI[t]?.let { return it }
        // Codici a tre lettere: prima la tabella fissa, poi quella calcolata.
        if (t.length == 3) (TRE_FISSI[t] ?: DA_TRE[t])?.let { return it }
        // Codes found in no table come back as normalized, so "pt-BR" gives "pt" and an unknown
        // "xyz" gives "xyz".
        return t
    }

    /**
     * This map is looked up whatever the length of the code, so two-letter legacy codes such as
     * "iw" map to "he" as well.
     */
    private val BIBLIOGRAFICI: Map<String, String> = mapOf(
        "fre" to "fr", "ger" to "de", "dut" to "nl", "chi" to "zh", "cze" to "cs",
        "gre" to "el", "per" to "fa", "rum" to "ro", "slo" to "sk", "alb" to "sq",
        "arm" to "hy", "baq" to "eu", "bur" to "my", "geo" to "ka", "ice" to "is",
        "mac" to "mk", "mao" to "mi", "may" to "ms", "tib" to "bo", "wel" to "cy",
        "scc" to "sr", "scr" to "hr", "iw" to "he", "in" to "id", "ji" to "yi",
        "nob" to "nb", "nno" to "nn", "fil" to "tl",
    )

    /** Codici che indicano l'assenza di una lingua. */
    private val SENZA_LINGUA = setOf(
        "und", "zxx", "mis", "mul", "qaa", "unk", "xx", "none", "",
    )

    /** codice fisso -> nome in INGLESE (per riconoscere l'etichetta). */
    private val NOMI_INGLESI: Map<String, String> = mapOf(
        "it" to "italian", "en" to "english", "es" to "spanish", "fr" to "french",
        "de" to "german", "pt" to "portuguese", "ru" to "russian", "ja" to "japanese",
        "zh" to "chinese", "ar" to "arabic", "tr" to "turkish", "pl" to "polish",
        "nl" to "dutch", "el" to "greek", "sv" to "swedish", "nb" to "norwegian",
        "no" to "norwegian", "da" to "danish", "fi" to "finnish", "cs" to "czech",
        "hu" to "hungarian", "ro" to "romanian", "hr" to "croatian", "he" to "hebrew",
        "ko" to "korean",
    )

    /** 639-2/T a tre lettere -> codice a due lettere. */
    private val TRE_FISSI: Map<String, String> = mapOf(
        "ita" to "it", "eng" to "en", "spa" to "es", "fra" to "fr", "deu" to "de",
        "por" to "pt", "rus" to "ru", "jpn" to "ja", "zho" to "zh", "ara" to "ar",
        "tur" to "tr", "pol" to "pl", "nld" to "nl", "ell" to "el", "swe" to "sv",
        "nor" to "no", "dan" to "da", "fin" to "fi", "ces" to "cs", "slk" to "sk",
        "hun" to "hu", "ron" to "ro", "bul" to "bg", "hrv" to "hr", "srp" to "sr",
        "slv" to "sl", "ukr" to "uk", "heb" to "he", "hin" to "hi", "kor" to "ko",
        "tha" to "th", "vie" to "vi", "sqi" to "sq", "fas" to "fa", "cat" to "ca",
        "eus" to "eu", "glg" to "gl", "ind" to "id", "msa" to "ms", "lat" to "la",
        "est" to "et", "lav" to "lv", "lit" to "lt", "mkd" to "mk", "bos" to "bs",
        "isl" to "is", "tgl" to "tl",
    )

    /** 639-2/T a tre lettere -> 639-1 a due, costruita alla prima richiesta. */
    private val DA_TRE: Map<String, String> by lazy {
        TRE_FISSI.entries.associate { (tre, due) -> tre to due } +
            TRE_FISSI.entries.associate { (tre, due) -> tre to due } +
            mapOf("msa" to "ms")
    }

    /**
     * Nome umano della lingua IN ITALIANO ("Italiano", non "ita"), o null se non
     * c'e' una lingua. Il nome si chiede prima a `dizionario`.
     */
    fun nomeLinguaItaliano(raw: String?, dizionario: (String) -> String?): String? {
        // The dictionary receives the normalized code, so "ita" and "it-IT" are both asked as
        // "it".
        val c = codiceLingua(raw) ?: return null
        dizionario(c)?.let { return it }
        // Niente nome nel dizionario: si chiede al sistema, e in mancanza si usa
        // il codice in maiuscolo.
        val nomeSistema: String =
            try { java.util.Locale(c).getDisplayLanguage(java.util.Locale.ITALIAN) } catch (_: Exception) { "" }
        // Locale echoes the code back when it knows no name for it, so an equal result counts as
        // missing and "xyz" becomes "XYZ".
        if (nomeSistema.isEmpty() || nomeSistema.equals(c, true)) return c.uppercase()
        // Java gives Italian language names in lower case ("italiano"), so the first letter is
        // raised.
        return nomeSistema.replaceFirstChar { it.uppercase(java.util.Locale.ITALIAN) }
    }

    /** Estensione del file nell'URL, in minuscolo. */
    fun contenitore(url: String): String =
        url.substringBefore('?').substringAfterLast('/').substringAfterLast('.', "").lowercase()

    /**
     * Pulisce un'etichetta: toglie le parole "forced"/"forzati" e i nomi e i
     * codici della lingua della traccia. Ritorna l'etichetta rimasta (o null) e
     * se era segnata come forzata.
     */
    fun etichettaPulita(
        raw: String?,
        lingua: String?,
        // Se si`, un'etichetta che contiene sigle di codec (`DTS 5.1`, `AC3 Stereo`)
        // viene scartata.
        scartaSeCodec: Boolean,
        dizionario: (String) -> String?,
    ): Pair<String?, Boolean> {
        var t = raw?.trim().orEmpty()
        if (t.isEmpty()) return null to false
        // The forced flag is read before the words are removed from the text.
        val forzata = FORZATI.containsMatchIn(t)
        // A space replaces each match, so the words on either side of it stay apart.
        t = FORZATI.replace(t, " ")
        val codice = codiceLingua(lingua)
        // This set holds lowercased names and codes of the track's language, used to drop those
        // words from the label.
        val tutti = HashSet<String>()
        if (codice != null) {
            tutti.add(codice)
            // The language string is also kept whole as written (lowercased), so a label token
            // like "it-it" matches a language given as "it-IT".
            lingua?.trim()?.lowercase()?.let { if (it.isNotEmpty()) tutti.add(it) }
            (TRE_FISSI.entries + DA_TRE.entries).filter { it.value == codice }.forEach { tutti.add(it.key) }
            BIBLIOGRAFICI.entries.filter { it.value == codice }.forEach { tutti.add(it.key) }
            // The name is lowercased because tokens are compared in lower case.
            nomeLinguaItaliano(codice, dizionario)?.let { tutti.add(it.lowercase()) }
            NOMI_INGLESI[codice]?.let { tutti.add(it) }
            try {
                java.util.Locale(codice).getDisplayLanguage(java.util.Locale.ENGLISH)
                    .lowercase().takeIf { it.isNotEmpty() }?.let { tutti.add(it) }
            } catch (_: Exception) {}
        }
        // Punctuation is trimmed only at the ends of each token, so "(Italian)" matches "italian"
        // while "5.1" stays intact.
        val parti = t.split(Regex("\\s+")).map {
            it.trim { c -> c in "()[]{},;:-_/|.\"'" }
        }.filter {
            if (it.isEmpty()) return@filter false
            // Language words are removed only when the language is known. For example, "Italiano
            // [Forced]" with "ita" gives null and true.
            if (codice != null && it.lowercase() in tutti) return@filter false
            true
        }
        t = parti.joinToString(" ").trim()
        // Niente di utile rimasto, o sigle di codec quando richiesto: nessuna etichetta.
        if (t.isEmpty()) return null to forzata
        // The codec test runs on the cleaned text: "DTS 5.1" with "eng" gives null.
        if (scartaSeCodec && PAROLE_CODEC.containsMatchIn(t)) return null to forzata
        return t to forzata
    }

    /** Sigle di codec, bitrate e canali che possono comparire in un'etichetta. */
    private val PAROLE_CODEC = Regex(
        "(?i)\\b(ac-?3|e-?ac-?3|eac3|aac|dts(-?hd)?|truehd|atmos|mp3|mp2|flac|opus|pcm|lpcm|dd\\+?|ddp" +
            "|stereo|mono|[1-7]\\.[01]|\\d+\\s*kbps|kbps|ch)\\b",
    )

    /** Identificativo di un contenuto: il nome del file nell'URL, senza estensione. */
    fun idContenuto(url: String): String {
        // The query and any trailing slashes are dropped first.
        val senza = url.substringBefore('?').trimEnd('/')
        val file = senza.substringAfterLast('/')
        // The name is cut at the first dot, so ".../film.part1.mkv?x=1" gives "film".
        return file.substringBefore('.')
    }

    /**
     * Whole words only, in any case: "forced", "forzata", "forzate", "forzati", "forzato".
     */
    private val FORZATI = Regex("(?i)\\b(forced|forzat[aeio])\\b")

    /**
     * Il nome di una traccia: la LINGUA prima di tutto, l'etichetta originale
     * solo se DICE qualcosa di diverso ("Commentary", "Regia", "SDH").
     */
    fun nomeTraccia(
        lingua: String?,
        etichetta: String?,
        forzata: Boolean,
        indice: Int,
        parole: Parole,
    ): String {
        val nome = nomeLinguaItaliano(lingua, parole.lingua)
        val ora = etichetta?.trim().orEmpty()
        val pezzi = ArrayList<String>()
        when {
            nome != null -> {
                pezzi.add(nome)
                // The label is added only when it differs from the language name, ignoring case.
                if (ora.isNotEmpty() && !ora.equals(nome, true)) pezzi.add(ora)
            }
            ora.isNotEmpty() -> pezzi.add(ora)
            else -> pezzi.add("Traccia $indice")
        }
        if (forzata) pezzi.add("forzati")
        return pezzi.joinToString(" · ")
    }

    /** Tutte le voci del menu AUDIO, dal solo modello dati. */
    fun vociAudio(
        tracce: List<Audio>,
        etichette: List<String>,
        parole: Parole,
    ): List<String> = tracce.mapIndexed { i, a ->
        val crudo = etichette.getOrNull(i)
        // Codec words are dropped because the format is appended to the entry below. Audio tracks
        // never show "forzati".
        val (pulita, _) = etichettaPulita(crudo, a.lingua, scartaSeCodec = true, parole.lingua)
        val nome = nomeTraccia(a.lingua, pulita, forzata = false, indice = i + 1, parole)
        // A missing MIME shows "?", and an unlisted one shows its subtype in upper case
        // ("audio/x-foo" gives "X-FOO").
        val formato = when (val mime = a.mime) {
            null -> "?"
            "audio/eac3" -> "E-AC3"
            "audio/eac3-joc" -> "E-AC3"
            "audio/ac3" -> "AC3"
            "audio/mp4a-latm" -> "AAC"
            "audio/mpeg" -> "MP3"
            "audio/mpeg-L1" -> "MP1"
            "audio/mpeg-L2" -> "MP2"
            "audio/flac" -> "FLAC"
            "audio/opus" -> "Opus"
            "audio/vorbis" -> "Vorbis"
            "audio/true-hd" -> "TrueHD"
            "audio/vnd.dts.hd" -> "DTS"
            "audio/vnd.dts" -> "DTS"
            "audio/raw" -> "PCM"
            "video/hevc" -> "H.265"
            "video/avc" -> "H.264"
            "video/av01" -> "AV1"
            "video/x-vnd.on2.vp9" -> "VP9"
            "video/x-vnd.on2.vp8" -> "VP8"
            "video/mp4v-es" -> "MPEG-4"
            "video/mpeg2" -> "MPEG-2"
            else -> mime.substringAfter('/').uppercase()
        }
        "$nome · $formato"
    }

    /**
     * Le voci del menu SOTTOTITOLI, con "Disattivati" in cima; le voci uguali si
     * distinguono dal formato della traccia.
     */
    fun vociSottotitoli(tracce: List<Sottotitolo>, parole: Parole): List<String> {
        val crude = tracce.mapIndexed { i, s ->
            nomeTraccia(s.lingua, s.etichetta, s.forzata, i + 1, parole)
        }
        // Entries stay in track order. Two tracks with the same name and the same format still
        // look alike.
        val aggiunte = crude.mapIndexed { i, voce ->
            // Due tracce con lo stesso nome sono indistinguibili: si aggiunge il formato.
            if (crude.count { it == voce } > 1) "$voce · ${contenitoreSottotitolo(tracce[i].formato)}" else voce
        }
        // "Disattivati" takes position 0, so entry k of the menu is track k - 1.
        return listOf("Disattivati") + aggiunte
    }

    /** Sigla del formato di un sottotitolo, dal suo MIME. */
    private fun contenitoreSottotitolo(mime: String?): String = when (mime) {
        null -> "?"
        "application/x-subrip" -> "SRT"
        "text/vtt" -> "WebVTT"
        "text/x-ssa" -> "ASS"
        "application/ttml+xml" -> "TTML"
        "application/x-quicktime-tx3g" -> "TX3G"
        "application/x-mp4-cea-608" -> "CC"
        "application/cea-608" -> "CC"
        "application/cea-708" -> "CC"
        "application/vobsub" -> "VobSub"
        "application/pgs" -> "PGS"
        "application/dvbsubs" -> "DVB"
        else -> mime.substringAfter('/').uppercase()
    }

    /** Stato del video scelto, come lo ha valutato il player. */
    enum class StatoVideo { OK, DA_PROVARE, NON_SUPPORTATO, NESSUNA }

    /** Una traccia video. */
    data class Video(
        val mime: String?,
        /** La stringa del codec. */
        val codec: String?,
        val larghezza: Int,
        val altezza: Int,
        /** C'e' un decoder che la riproduce. */
        val decodificabile: Boolean,
        /** Entro le capacita' del dispositivo. */
        val entroCapacita: Boolean,
    )

    /** Quale traccia AUDIO va accesa e che cosa dirne all'utente. */
    data class Scelta(
        val traccia: Audio?,
        /** Si riproduce solo il video, senza audio. */
        val soloVideo: Boolean,
        val motivo: String,
    )

    /** Una traccia audio come la descrive il player. */
    data class Audio(
        val gruppo: Int,
        val indice: Int,
        val lingua: String?,
        val mime: String?,
        /** C'e' un decoder che la riproduce. */
        val decodificabile: Boolean,
        /** La traccia scelta dal player. */
        val sceltaDalPlayer: Boolean,
    )

    /**
     * The dictionary takes a normalized code, such as "it", and returns an Italian name or null.
     */
    data class Parole(val lingua: (String) -> String?)
}
