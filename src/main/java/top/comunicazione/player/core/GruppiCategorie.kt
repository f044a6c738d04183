package top.comunicazione.player.core

/**
 * Categorie raggruppate: lettura dai dati, filtro delle categorie mostrabili e
 * righe anno/attore/regista dei generi.
 */
object GruppiCategorie {

    data class Gruppo(
        val id: String,
        val nome: String,
        val voci: ArrayList<Categoria>,
    )

    /**
     * n counts titles; categories with n at most 0 are hidden by buone.
     */
    data class Categoria(
        val id: String,
        val cat: String,
        val nome: String,
        val gruppo: String,
        val n: Int,
        val fuso: String?,
        val sez: String?,
    )

    /** Gli id delle righe anno/attore/regista, in quest'ordine. */
    val RIGHE_GRUPPI = listOf("generi-anno", "generi-attore", "generi-regista")

    /** I tag `gruppo` raccolti fra le «Altre categorie». */
    val IN_ALTRE = setOf("speciali", "lingua", "altro")

    /** Vero per gli id nella forma `c<cifre>`. */
    fun eCategoria(id: String?): Boolean =
        id != null && id.length > 1 && id[0] == 'c' && id.substring(1).all { it.isDigit() }

    /**
     * Le categorie mostrabili: con titoli, con un nome, non separatori e non adulte.
     */
    fun buone(categorie: ArrayList<Categoria>): ArrayList<Categoria> =
        categorie.filterTo(ArrayList()) { it.n > 0 && it.nome.isNotBlank() && !Separatori.e(it.nome) && !Parentale.eCategoriaAdulta(it.nome) }

    /**
     * Applies buone first, so rows only hold showable categories; gruppo must match the lowercased
     * tag exactly.
     */
    fun delGruppo(gruppo: String, categorie: ArrayList<Categoria>): ArrayList<Categoria> =
        buone(categorie).filterTo(ArrayList()) { it.gruppo == gruppo }

    /** Le righe anno/attore/regista, ciascuna con le categorie mostrabili del suo gruppo;
     *  le righe vuote sono escluse. */
    fun perRiga(categorie: ArrayList<Categoria>): ArrayList<Pair<String, ArrayList<Categoria>>> = listOf(
        "generi-anno" to delGruppo("anno", categorie),      // "Per anno"
        "generi-attore" to delGruppo("attore", categorie),  // "Per attore"
        "generi-regista" to delGruppo("regista", categorie),// "Per regista"
    ).filterTo(ArrayList()) { it.second.isNotEmpty() }

    /** Nomi mostrati per i gruppi e le righe. */
    data class Nomi(
        val generi: String = "Generi",
        val anno: String = "Per anno",
        val attore: String = "Per attore",
        val regista: String = "Per regista",
        val altre: String = "Altre categorie",
        val filmAnno: String = "Film per anno",
        val filmAttore: String = "Film per attore",
        val filmRegista: String = "Film per regista",
        val serieAnno: String = "Serie per anno",
        val serieAttore: String = "Serie per attore",
        val serieRegista: String = "Serie per regista",
    )

    /** La pillola del modale per una categoria; il numero solo se positivo. */
    fun gruppiModalePillola(cat: Categoria) = PilloleGenere.Pillola(
        id = cat.id,
        nome = cat.nome,
        n = cat.n.takeIf { it > 0 },
    )

    /** Legge le categorie dalla voce `categorie` dei dati; null se manca o non è una lista.
     *  Le voci senza `cat` sono saltate. */
    fun leggi(dati: Map<String, Any?>): ArrayList<Categoria>? {
        // A missing or non-list entry returns null, while an empty list gives an empty result.
        val elenco = dati["categorie"] as? List<*> ?: return null
        val categorie = arrayListOf<Categoria>()
        for (it in elenco) {
            // Entries that Xui.obj cannot read as a map are skipped.
            val m = Xui.obj(it) ?: continue
            val cat = Xui.stringa(m["cat"]) ?: continue
            // The id is kept only in c<digits> form; otherwise it is built from cat. A numeric cat
            // goes through Double to Long, so "12.0" gives cat "12" and id "c12"; a non-numeric
            // cat is kept as is. n is truncated, "7.9" giving 7, and is 0 when absent or not
            // numeric.
            categorie += Categoria(
                id = Xui.stringa(m["id"])?.takeIf { eCategoria(it) } ?: "c${cat.toDoubleOrNull()?.toLong()?.toString() ?: cat}",
                cat = cat.toDoubleOrNull()?.toLong()?.toString() ?: cat,
                nome = Xui.stringa(m["nome"]).orEmpty(),
                gruppo = Xui.stringa(m["gruppo"])?.lowercase() ?: "generi",
                n = Xui.stringa(m["n"])?.toDoubleOrNull()?.toInt() ?: 0,
                fuso = Xui.stringa(m["fuso"])?.takeIf { it.isNotBlank() },
                sez = Xui.stringa(m["sez"])?.takeIf { it == "film" || it == "serie" },
            )
        }
        return categorie
    }
}
