package top.comunicazione.player.core

import java.text.Normalizer
import java.util.Locale
import java.util.regex.Pattern

/**
 * MODULO GENERI PER CATEGORIA.
 *
 * Riconosce il genere di una categoria tramite un DIZIONARIO LOCALE di
 * frammenti di parole -> "Suspense & Thriller IT" = thriller, "Natale in
 * Italia" = natale, "Cartoni Animati 4K" = animazione.
 * Se il genere non si riconosce si usa un colore di ripiego.
 */
object Generi {

    /** Parola/frammento -> chiave genere. Ordine = priorita'. */
    val PAROLE: List<Pair<String, String>> = listOf(
        "sitcom" to "sitcom",
        "anime" to "anime", "natal" to "natale", "christmas" to "natale",
        "supere" to "supereroi", "marvel" to "supereroi", "dc comics" to "supereroi",
        "bambin" to "bambini", "kids" to "bambini", "ragazz" to "bambini",
        "cartoni" to "animazione", "cartoon" to "animazione", "animaz" to "animazione", "animat" to "animazione",
        "poliz" to "poliziesco", "police" to "poliziesco",
        // Crime: copre crime/crimine/criminal e varianti
        "crime" to "crime", "crimin" to "crime", "mafia" to "crime",
        "giall" to "giallo", "mister" to "giallo", "myster" to "giallo",
        "horror" to "horror", "terror" to "horror",
        "thriller" to "thriller",
        // Fantascienza: IT fantascienza, EN sci-fi / scifi / science fiction
        "fantasc" to "fantascienza", "sci-fi" to "fantascienza", "scifi" to "fantascienza", "science" to "fantascienza",
        "fantasy" to "fantasy",
        "western" to "western",
        "guerra" to "guerra", "war" to "guerra",
        // Storico/Biografico: IT storia/storico, EN history/historical
        "storic" to "storico", "storia" to "storico", "histor" to "storico",
        "biograf" to "biografico",
        "music" to "musica",
        // Sport: IT sport, EN sport/sports (sport copre entrambi)
        "sport" to "sport", "docu" to "documentari",
        "famigl" to "famiglia", "family" to "famiglia", "commed" to "commedia", "comed" to "commedia", "comic" to "commedia",
        // Romantico: romant copre romantic/romantico; sentiment copre sentimentale
        "romant" to "romantico", "romance" to "romantico", "sentiment" to "romantico",
        // Avventura/Azione/Drammatico: adventure/action/drama EN
        "avvent" to "avventura", "adventure" to "avventura", "azione" to "azione", "action" to "azione",
        "dramm" to "drammatico", "drama" to "drammatico",
        "serie" to "serie", "series" to "serie"
    )

    /** Chiavi di genere con FOTO disponibile. */
    val CON_FOTO: Set<String> = setOf(
        "azione", "commedia", "thriller", "horror", "fantascienza", "fantasy",
        "animazione", "drammatico", "romantico", "avventura", "crime",
        "guerra", "western", "storico", "famiglia", "musica", "sport",
        "supereroi", "giallo", "natale", "biografico",
        "serie", "sitcom", "anime", "bambini", "poliziesco"
    )

    /** Ritorna la chiave del genere riconosciuto E con foto, oppure null. */
    fun chiave(nomeCategoria: String): String? {
        val tx = normalizza(nomeCategoria)
        // Substring test on the normalized name (fragments of 3 letters or fewer must be a whole
        // word), and the first pair in list order wins. So
        // "Crime Drama" gives crime, not drammatico, because "crime" is listed earlier.
        val k = PAROLE.firstOrNull {
            if (it.first.length <= 3) Pattern.compile("\\b" + Pattern.quote(it.first) + "\\b").matcher(tx).find()
            else tx.contains(it.first)
        }?.second
        // Some keys, such as "documentari", are not in CON_FOTO, so a match on "docu" still
        // returns null.
        return k?.takeIf { it in CON_FOTO }
    }

    /**
     * Colore di ripiego scelto per hash stabile (stessa categoria -> sempre
     * stesso colore tra una sessione e l'altra).
     */
    fun coloreRipiego(nomeCategoria: String): Long {
        // Reordering or resizing this list changes the colour of every category.
        val palette = listOf(
            0xFFC04A60L, 0xFFFFAE1FL, 0xFF3F8DC6L, 0xFF6FA470L,
            0xFF8E6BC2L, 0xFF2BA4A0L, 0xFFD5742CL, 0xFF5D6B9EL
        )
        // Hashing the normalized name gives case and accent variants the same colour.
        // String.hashCode is fixed by its specification, so it is stable between runs.
        val h = normalizza(nomeCategoria).hashCode()
        // Kotlin's % keeps the sign of the dividend, so adding the size and taking % again gives
        // 0..7. Example: h = -13 gives -13 % 8 = -5, then (-5 + 8) % 8 = 3.
        val idxPos = ((h % palette.size) + palette.size) % palette.size
        return palette[idxPos]
    }

    /** Toglie codici/prefissi tipo "IT |", "VOD -", "FILM :" per un nome leggibile. */
    fun nomePulito(nomeCategoria: String): String {
        // The edges are trimmed first so that the ^-anchored prefix pattern can match. For
        // example, "  IT | Azione " becomes "Azione". Only one leading prefix is removed.
        var s = nomeCategoria
        // Bordi: spazi + caratteri "decorativi" tipo - = _ * ~ # | :
        s = Pattern.compile("""^[\s\-=_*~#|:]+|[\s\-=_*~#|:]+$""").matcher(s).replaceAll("")
        // Prefissi TV noti (lista chiusa).
        s = Pattern.compile("""^(IT|VOD|FILM|SERIE|SERIES|MOVIES|TV)\s*[|:\-]\s*""", Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE)
            .matcher(s).replaceAll("")
        s = Pattern.compile("""\s+""").matcher(s).replaceAll(" ").trim()
        // If the name is nothing but decoration, such as "---", the original input is returned
        // unchanged.
        return s.ifEmpty { nomeCategoria }
    }

    /**
     * The PAROLE fragments are lowercase without accents, and this function turns names into that
     * same form. For example, "Città" becomes "citta".
     */
    fun normalizza(s: String): String {
        val minus = s.lowercase(Locale.ITALY)
        val nfd = Normalizer.normalize(minus, Normalizer.Form.NFD)
        // NFD splits an accented letter into its base letter plus combining marks, and this line
        // removes those marks.
        return Pattern.compile("""\p{M}+""").matcher(nfd).replaceAll("")
    }
}
