package top.comunicazione.player.core

/**
 * Scelta della versione (qualità) di un titolo.
 *
 * Qualità assente o non riconosciuta ricade su quella ricavata dal titolo e,
 * in mancanza, su HD.
 */
object SceltaQualita {

    /**
     * Ordine di presentazione: dalla più pesante alla più leggera.
     */
    val ORDINE: List<String> = listOf("4k", "fhd", "hd", "sd")

    /** Una voce della schermata: la qualità canonica e la versione che la rappresenta. */
    data class Scelta(val q: String, val versione: Versione)

    /**
     * Le scelte mostrabili per un titolo. [titolo] serve da ripiego quando la
     * qualità manca nella versione.
     *
     * Più versioni della stessa qualità confluiscono in UNA voce (la prima).
     */
    fun scelte(titolo: String?, versioniAmmesse: List<Versione>): ArrayList<Scelta> {
        val perQuality = LinkedHashMap<String, Versione>()
        for (v in versioniAmmesse) {
            // Trimmed and lowercased, so " FHD" counts as "fhd"; a value outside ORDINE falls back
            // to the title, then to "hd".
            val q = v.q?.trim()?.lowercase()?.takeIf { it in ORDINE }
                ?: XxxTitoli.qualitaDi(titolo)?.takeIf { it in ORDINE }
                ?: "hd"
            // Only the first version of each quality is kept.
            if (!perQuality.containsKey(q)) {
                perQuality[q] = v
            }
        }
        // Follows ORDINE rather than input order; missing qualities are skipped, and no versions
        // gives an empty list.
        return ORDINE.mapNotNullTo(ArrayList()) { q -> perQuality[q]?.let { Scelta(q, it) } }
    }

    /** Etichetta leggibile della qualità canonica (voci della schermata di scelta). */
    fun etichetta(q: String): String = when (q) {
        "4k" -> "4K"
        "fhd" -> "Full HD"
        "hd" -> "HD"
        else -> "SD"
    }
}
