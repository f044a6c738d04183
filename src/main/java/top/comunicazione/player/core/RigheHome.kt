package top.comunicazione.player.core

import java.text.Normalizer
import java.util.Locale

/**
 * Le righe della Home, in forma pura.
 *
 * Ogni riga porta un [Tipo] stabile.
 */
object RigheHome {

    enum class Tipo {
        CONTINUA,
        DIRETTA,
        SQUADRE,
        TOP_FILM, TOP_SERIE, AGGIUNTI, NUOVE_STAGIONI, PREFERITI,
        SEMPRE_AMATI,
        GENERI, CATEGORIA, GENERE,
        IN_TV,
        SPECIALE
    }

    /**
     * Una riga della Home. [id] e' stabile per sezione.
     */
    data class Riga(
        val id: String,
        val tipo: Tipo,
        val titolo: String,
        val titoli: List<Titolo>?,
        val sezione: String? = null,
        val categoria: Categoria? = null,
        // I programmi in diretta.
        val dirette: List<Diretta.Scelta> = emptyList(),
        // Solo per GENERI: coppie (sezione, categoria).
        val generi: List<Pair<String, Categoria>> = emptyList(),
        val genere: GeneriTmdb.Genere? = null,
        val generiTmdb: Boolean = false,
        val programmi: List<CercaGuida.Scelta> = emptyList(),
        val categoriaServer: GruppiCategorie.Categoria? = null,
        val squadre: List<Squadre.Squadra> = emptyList(),
        val tutteLeSquadre: Boolean = false
    )

    /**
     * I nomi che servono alla costruzione.
     */
    data class Nomi(val gruppi: GruppiCategorie.Nomi)

    /**
     * Ordine fisso degli id delle sezioni della Home.
     */
    val ORDINE_SEZIONE: List<String> = listOf(
        "continua", "top-film", "top-serie", "r-tendenza",
        "aggiunti", "nuove-stagioni", "r-popolari", "r-votati",
        "r-acclamati", "preferiti", "genere:*", "generi"
    ) + GruppiCategorie.RIGHE_GRUPPI

    /**
     * After NFD decomposition, accents become separate combining marks; removing them turns "è"
     * into "e".
     */
    private val segni = Regex("\\p{M}+")

    /**
     * Alterna due liste, primo[0], secondo[0], primo[1], secondo[1], ...
     * Se una lista finisce per prima, i rimasti dell'altra vanno in fondo.
     */
    fun alterna(primo: List<Titolo>, secondo: List<Titolo>): List<Titolo> {
        val r = ArrayList<Titolo>(primo.size + secondo.size)
        val lunga = maxOf(primo.size, secondo.size)
        // Example: [a, b, c] and [x] give a, x, b, c.
        for (i in 0 until lunga) {
            primo.getOrNull(i)?.let { r.add(it) }
            secondo.getOrNull(i)?.let { r.add(it) }
        }
        return r
    }

    /**
     * Cerca in una lista gia' caricata: una scheda per titolo (serie,
     * id), come le righe.
     */
    fun cercaFraCaricati(q: String, titoli: List<Titolo>): List<Titolo> {
        // The query is normalized like the names, so "Perché" finds "perche" and the reverse.
        val qn = normalizza(q).trim()
        // A blank query returns nothing; otherwise an empty string would be contained in every
        // name and match the whole list.
        if (qn.isEmpty()) return emptyList()
        val usati = HashSet<String>()
        val risultato = ArrayList<Titolo>()
        for (t in titoli) {
            if (normalizza(t.nome).contains(qn)) {
                // The key pairs kind and id, so a film and a series with the same id both stay,
                // and only the first copy of each is kept.
                if (usati.add((if (t.serie) "s" else "f") + t.id)) risultato.add(t)
            }
        }
        return risultato
    }

    // Minuscole e senza accenti, per confrontare i nomi.
    fun normalizza(s: String): String {
        // A fixed locale keeps lowercasing independent of the device default, so the same name
        // always gives the same key.
        val n = Normalizer.normalize(s.lowercase(Locale.ITALY), Normalizer.Form.NFD)
        return segni.replace(n, "")
    }

    /**
     * La riga-cerchi dei generi, per una sola sezione.
     */
    fun rigaCerchi(sezione: String, r: GeneriTmdb.Righe): Riga? {
        // Solo i generi TMDb e i derivati.
        val generi = r.righe.filter { it.tipo == "tmdb" || it.tipo == "derivato" }.takeIf { it.isNotEmpty() }
        // With no "tmdb" or "derivato" genres there is no row, not an empty one.
        if (generi != null) {
            return Riga(
                id = "generi", tipo = Tipo.GENERI, titolo = "Sfoglia per genere",
                titoli = emptyList(), sezione = sezione,
                generi = generi.map { sezione to Categoria(it.id, it.nome) },
                generiTmdb = true
            )
        }
        return null
    }

    /**
     * I generi TMDb diventano righe (una riga = un genere).
     */
    fun righeGeneri(sezione: String, r: GeneriTmdb.Righe): List<Riga> {
        // Nella Home si mostrano solo i primi 10 generi; fuori Home tutti.
        val nelleRighe = if (sezione == "home") r.righe.take(10) else r.righe
        // The section is part of the id, so the same genre in two sections gives two distinct ids.
        return nelleRighe.map { g ->
                Riga(
                    id = "genere:$sezione:${g.id}", tipo = Tipo.GENERE,
                    titolo = g.nome, titoli = null, sezione = sezione, genere = g
                )
            }
    }

    /** Le righe speciali, una per ogni genere speciale. */
    fun righeSpeciali(sezione: String, r: GeneriTmdb.Righe): List<Riga> =
        r.speciali.map { g ->
            Riga(id = g.id, tipo = Tipo.SPECIALE, titolo = g.nome, titoli = null,
                sezione = sezione, genere = g)
        }

    fun costruisci(
        continua: List<Titolo>,
        topFilm: List<Titolo>,
        topSerie: List<Titolo>,
        aggiunti: List<Titolo>,
        nuoveStagioni: List<Titolo>,
        preferiti: List<Titolo>,
        categorieFilm: List<Categoria>,
        categorieSerie: List<Categoria>,
        nomi: Nomi,
        diretta: List<Diretta.Scelta> = emptyList(),
        sempreAmati: List<Titolo> = emptyList(),
        // I generi TMDb vanno nella HOME come righe (una riga = un genere).
        // null = modalità server.
        righe: GeneriTmdb.Righe? = null,
        squadre: List<Squadre.Squadra> = emptyList(),
        tutteLeSquadre: Boolean = false
    ): List<Riga> {
        val elenco = ArrayList<Riga>()

        // 1. Continua a guardare   2. In diretta   3. Squadre del cuore
        // 4. Top 10 film di oggi   5. Top 10 serie di oggi

        if (continua.isNotEmpty()) elenco.add(Riga("continua", Tipo.CONTINUA, "Continua a guardare", continua))

        // This row's content is in dirette, not titoli, which stays an empty list.
        if (diretta.isNotEmpty()) elenco.add(Riga("diretta", Tipo.DIRETTA, "In diretta adesso", emptyList(), dirette = diretta))

        // As with the live row, the titles are in squadre and titoli stays empty.
        if (squadre.isNotEmpty()) elenco.add(
            Riga(
                "squadre", Tipo.SQUADRE, "Squadre del cuore", emptyList(),
                squadre = squadre, tutteLeSquadre = tutteLeSquadre
            )
        )

        if (topFilm.isNotEmpty()) elenco.add(Riga("top-film", Tipo.TOP_FILM, "Top 10 film di oggi", topFilm))
        if (topSerie.isNotEmpty()) elenco.add(Riga("top-serie", Tipo.TOP_SERIE, "Top 10 serie di oggi", topSerie))

        if (aggiunti.isNotEmpty()) elenco.add(Riga("aggiunti", Tipo.AGGIUNTI, "Aggiunti di recente", aggiunti))
        if (nuoveStagioni.isNotEmpty()) elenco.add(Riga("nuove-stagioni", Tipo.NUOVE_STAGIONI, "Nuove stagioni", nuoveStagioni))
        if (preferiti.isNotEmpty()) elenco.add(Riga("preferiti", Tipo.PREFERITI, "Preferiti", preferiti))
        if (sempreAmati.isNotEmpty()) {
            elenco.add(Riga("sempre-amati", Tipo.SEMPRE_AMATI, "Sempre amati", sempreAmati))
        }

        // A null righe means server mode: the genre rows come from categorieFilm and
        // categorieSerie instead.
        if (righe != null) {
            // Modalità TMDb: prima le righe speciali.
            elenco.addAll(righeSpeciali("home", righe))
            // Se Vod fornisce le righe, quelle sostituiscono cerchi e generi.
            val alias = Vod.righe("home", righe)
            // Any non-null result from Vod replaces the circles and the genre rows, even an empty
            // list.
            if (alias != null) {
                elenco.addAll(alias)
            } else {
                rigaCerchi("home", righe)?.let { elenco.add(it) }
                elenco.addAll(righeGeneri("home", righe))
            }
        } else {
            // Modalità server: la sezione "generi" in coda.
            val genCombinati = categorieFilm.map { "movies" to it } +
                categorieSerie.map { "series" to it }
            // The genre row lists film categories first, then series, and appears only when at
            // least one category exists.
            if (genCombinati.isNotEmpty()) {
                elenco.add(
                    Riga("generi", Tipo.GENERI, "Sfoglia per genere", emptyList(),
                        generi = genCombinati)
                )
            }
            // The "movies:" and "series:" prefixes keep a film category and a series category with
            // the same id apart.
            categorieFilm.forEach { cat ->
                elenco.add(
                    Riga("movies:${cat.id}", Tipo.CATEGORIA, "Film · ${cat.nome}", null,
                        sezione = "movies", categoria = cat)
                )
            }
            categorieSerie.forEach { cat ->
                elenco.add(
                    Riga("series:${cat.id}", Tipo.CATEGORIA, "Serie · ${cat.nome}", null,
                        sezione = "series", categoria = cat)
                )
            }
        }
        // The final order of the rows is set by MisureRighe.ordinaHome.
        return MisureRighe.ordinaHome(elenco)
    }
}
