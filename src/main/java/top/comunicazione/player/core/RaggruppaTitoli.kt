package top.comunicazione.player.core

/**
 * Raggruppamento dei doppioni: lo STESSO titolo presente più volte nel catalogo
 * viene esposto come UNA voce con il picker delle versioni.
 */
object RaggruppaTitoli {
    // Scelta "migliore di default": 4K > FHD > HD > SD.
    private val rango = mapOf("4k" to 0, "fhd" to 1, "hd" to 2, "sd" to 3)

    /** Posizione di una qualità nel rango; le qualità sconosciute vanno in fondo. */
    internal fun rangoDi(q: String?): Int = rango[q?.lowercase()] ?: 4

    /**
     * Keys are "s" (series) or "f" (film) plus the variant id, and values are lowercased
     * qualities; blank qualities are skipped. If an id repeats, the list read later wins. A null
     * input gives an empty map.
     */
    fun qualitaDalleVetrine(classifiche: Vetrine.Classifiche?): Map<String, String> {
        if (classifiche == null) return emptyMap()
        val res = HashMap<String, String>()
        for ((c, serie) in listOf(
            classifiche.film to false, classifiche.recentiFilm to false,
            classifiche.sempreAmatiFilm to false,
            classifiche.serie to true, classifiche.recentiSerie to true,
            classifiche.stagioni to true, classifiche.sempreAmatiSerie to true
        )) {
            c?.voci?.forEach { v ->
                v.varianti.forEach { va ->
                    val q = va.q?.lowercase()
                    if (!q.isNullOrBlank()) res[(if (serie) "s" else "f") + va.id] = q
                }
            }
        }
        return res
    }

    /**
     * Fonde i titoli che sono lo stesso contenuto visto più volte: stesso id per i
     * titoli con versioni, altrimenti stessa chiave del nome (film e serie separati).
     * Ogni gruppo diventa una voce sola con tutte le versioni, la migliore per prima.
     */
    fun unisci(
        titoli: List<Titolo>,
        qualita: Map<String, String>,
        qualitaNota: (Titolo) -> String?
    ): List<Titolo> {
        if (titoli.size < 2) return titoli
        // The "s"/"f" prefix keeps a film and a series apart even when they share an id or name
        // key. Titles with versions group by id, the others by name key.
        val gruppi = titoli.groupBy { (if (it.serie) "s" else "f") + if (it.versioni.isNotEmpty()) "id:${it.id}" else "n:${XxxTitoli.chiave(it.nome)}" }
        // Every group holds one title, so the input list is returned unchanged and in its order.
        if (gruppi.size == titoli.size) return titoli // nessun doppione
        return gruppi.values.map { gruppo ->
            if (gruppo.size == 1) return@map gruppo[0]
            // distinctBy keeps the first version seen per id, so an id shared by several titles
            // appears only once.
            val vers = gruppo.flatMap { t ->
                if (t.versioni.isNotEmpty()) t.versioni
                else listOf(
                    Versione(
                        id = t.id,
                        categoryId = t.categoryId,
                        qualita = XxxTitoli.qualitaDi(t.nome) ?: qualitaNota(t),
                        extension = t.extension,
                        q = t.categoryId?.let { qualita[it] }
                    )
                )
            }.distinctBy { it.id }
            // sortedBy is stable, so versions of equal rank keep the group's order. Unknown
            // qualities sort after SD.
            val ordinate = dallaMigliore(vers)
            val migliore = ordinate.first()
            // Il titolo che porta la versione migliore (come id o tra le sue versioni) fa da base.
            val migliore0 = gruppo.firstOrNull { t -> t.id == migliore.id || t.versioni.any { it.id == migliore.id } }
                ?: gruppo[0]
            // Example: an HD title A and a 4K title B become one entry with B's id and category,
            // and versions [B, A]. Fields missing on the base title are taken from the first group
            // member that has them.
            migliore0.copy(
                id = migliore.id, nome = XxxTitoli.visibile(migliore0.nome),
                locandina = migliore0.locandina ?: gruppo.firstNotNullOfOrNull { it.locandina },
                categoryId = migliore.categoryId, extension = migliore.extension,
                voto = migliore0.voto ?: gruppo.firstNotNullOfOrNull { it.voto },
                // Il più recente del gruppo.
                aggiunto = gruppo.mapNotNull { it.aggiunto }.maxOrNull(),
                versioni = ordinate,
                anno = migliore0.anno ?: gruppo.firstNotNullOfOrNull { it.anno },
                cinema = gruppo.any { it.cinema }
            )
        }
    }

    /** Versioni ordinate dalla migliore (quella riprodotta di default): 4K > FHD > HD > SD. */
    fun dallaMigliore(versioni: List<Versione>): List<Versione> =
        versioni.sortedBy { v -> rangoDi(v.q ?: v.qualita) }
}
