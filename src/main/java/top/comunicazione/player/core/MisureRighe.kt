/*
 * Decides which home rows appear, in what order and how many items each may carry. ordinaHome
 * sorts the rows by their index in ORDINE_HOME_3, keeps at most ten genre or category rows, then
 * passes each survivor through taglia. taglia cuts the row's titoli and dirette to the cap that di
 * returns for the row's tipo.
 */
package top.comunicazione.player.core

object MisureRighe {
    enum class Forma { SEDICI_NONI, DUE_TERZI, ALTRA }

    enum class InFondo { VISUALIZZA_TUTTO, GUIDA_COMPLETA }

    /**
     * massimo caps both titoli and dirette in taglia, and Int.MAX_VALUE means no cap. inFondo is
     * null where no InFondo value applies.
     */
    data class Misura(val massimo: Int, val forma: Forma, val inFondo: InFondo?)

    // Branches follow the declaration order of RigheHome.Tipo.
    fun di(tipo: RigheHome.Tipo): Misura =
        when (tipo.ordinal) {
            0 -> Misura(30, Forma.SEDICI_NONI, null)
            1 -> Misura(30, Forma.SEDICI_NONI, InFondo.GUIDA_COMPLETA)
            /**
             * Ordinals 2 and 9 have no cap, so taglia never trims those rows; the same holds for
             * ordinal 12.
             */
            2, 9 -> Misura(Int.MAX_VALUE, Forma.ALTRA, null)
            3, 4 -> Misura(10, Forma.DUE_TERZI, null)
            5, 6, 7 ->
                Misura(50, Forma.DUE_TERZI, InFondo.VISUALIZZA_TUTTO)
            8 -> Misura(30, Forma.DUE_TERZI, null)
            10, 11 ->
                Misura(50, Forma.DUE_TERZI, InFondo.VISUALIZZA_TUTTO)
            12 -> Misura(Int.MAX_VALUE, Forma.SEDICI_NONI, null)
            13 -> Misura(50, Forma.DUE_TERZI, InFondo.VISUALIZZA_TUTTO)
            else -> throw NoWhenBranchMatchedException()
        }

    val TIPI_GENERE =
        setOf(RigheHome.Tipo.CATEGORIA, RigheHome.Tipo.GENERE)

    fun ordinaHome(righe: ArrayList<RigheHome.Riga>): ArrayList<RigheHome.Riga> {
        // A row is placed by its id (the r-* rows) or else by its tipo; rows matching neither sort
        // last; sortedBy is stable, so they keep their incoming order.
        val ordinate = righe.sortedBy { r ->
            ORDINE_HOME_3.indexOf(r.id).let { if (it >= 0) it else ORDINE_HOME_3.indexOf(r.tipo.name) }
                .let { if (it >= 0) it else Int.MAX_VALUE }
        }
        val tenute = ArrayList<RigheHome.Riga>()
        // Counts only the genre and category rows already kept, not all rows.
        var almenoUna = 0
        for (r in ordinate) {
            // At most 10 genre/category rows are kept.
            if (r.tipo in TIPI_GENERE) {
                if (almenoUna >= 10) continue
                almenoUna++
            }
            tenute += r
        }
        // Trimming runs after sorting and the genre cap, so rows that are dropped are never
        // copied.
        return ArrayList(tenute.map { taglia(it) })
    }

    fun taglia(r: RigheHome.Riga): RigheHome.Riga {
        val m = di(r.tipo)
        // titoli may be null and stays null. take only runs when a list is longer than massimo: 45
        // titoli with massimo 30 become 30, while 20 titoli stay the very same list.
        val t = r.titoli?.let { if (it.size > m.massimo) it.take(m.massimo) else it }
        val d = r.dirette.let { if (it.size > m.massimo) it.take(m.massimo) else it }
        // Reference equality holds only when neither list was cut, so untrimmed rows are returned
        // as they are rather than rebuilt.
        if (t === r.titoli && d === r.dirette) return r
        return RigheHome.Riga(
            id = r.id, tipo = r.tipo, titolo = r.titolo,
            titoli = t, sezione = r.sezione, categoria = r.categoria,
            dirette = d, generi = r.generi, genere = r.genere,
            generiTmdb = r.generiTmdb, programmi = r.programmi,
            categoriaServer = r.categoriaServer, squadre = r.squadre,
            tutteLeSquadre = r.tutteLeSquadre,
        )
    }

    /**
     * Entries are matched against both Riga.id and Tipo.name, so the r-* strings place single rows
     * while the others place whole tipi. A row's rank is its index here, 0 for CONTINUA.
     */
    val ORDINE_HOME_3 = listOf(
        "CONTINUA", "DIRETTA", "SQUADRE",
        "TOP_FILM", "TOP_SERIE",
        "r-tendenza", "AGGIUNTI",
        "NUOVE_STAGIONI", "r-popolari",
        "r-votati", "r-acclamati",
        "PREFERITI", "SEMPRE_AMATI",
        "GENERI",
        "CATEGORIA", "GENERE",
    )
}
