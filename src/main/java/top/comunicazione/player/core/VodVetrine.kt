package top.comunicazione.player.core

/** Gli id (delle varianti) delle prime dieci voci di una classifica. */
fun Vod.Companion.idTop(c: Vetrine.Classifica?): Set<String> =
    c?.voci.orEmpty().take(10).flatMap { v -> v.varianti.map { it.id } }.toSet()

/** Gli id delle varianti in 4K di tutte le classifiche. */
fun Vod.Companion.ids4k(c: Vetrine.Classifiche?): Set<String> =
    listOfNotNull(c?.film, c?.serie, c?.recentiFilm, c?.recentiSerie, c?.stagioni)
        .flatMap { it.voci }.flatMap { it.varianti }.filter { it.q.equals("4k", ignoreCase = true) }.map { it.id }.toSet()

/**
 * L'etichetta della copertina di [id]: i gradini che valgono (top 10 fuori dalle righe top, in sala,
 * e quello di [etichette]) in ordine di [EtichetteRegola.PRECEDENZA]; il primo sotto, il secondo sopra.
 */
fun Vod.Companion.di(
    id: String, serie: Boolean, etichette: Vetrine.Etichette?, cinema: Boolean,
    topFilm: Set<String>, topSerie: Set<String>, top: Boolean,
): Etichette.Etichetta? {
    val tipi = HashSet<Etichette.Tipo>()
    if (!top && id in (if (serie) topSerie else topFilm)) tipi.add(Etichette.Tipo.TOP10)
    if (cinema) tipi.add(Etichette.Tipo.CINEMA)
    when (etichette?.di(id, serie)?.first) {
        Vetrine.Etichette.Tipo.NUOVO_EPISODIO -> tipi.add(Etichette.Tipo.NUOVO_EPISODIO)
        Vetrine.Etichette.Tipo.NUOVA_STAGIONE -> tipi.add(Etichette.Tipo.NUOVA_STAGIONE)
        Vetrine.Etichette.Tipo.RECENTE -> tipi.add(Etichette.Tipo.RECENTE)
        else -> {}
    }
    val ordinati = EtichetteRegola.PRECEDENZA.filter { it in tipi }
    return ordinati.firstOrNull()?.let { Etichette.Etichetta(it, ordinati.getOrNull(1)) }
}

/** Il testo dell'avanzamento di un download senza percentuale: i byte già scaricati. */
fun Vod.Companion.testoAvanzamento(s: Scaricato): String = DownloadUtils.testoSpazio(s.scaricati)

/** Il motivo di un download fermo o in attesa; null se non c'è niente da dire. */
fun Vod.Companion.testoStato(s: Scaricato): String? = when (s.stato) {
    "interrotto" -> "Interrotto" + (s.errore?.let { ": $it" } ?: "")
    "in_attesa" -> "In attesa"
    "in_attesa_connessione" -> "In attesa di una connessione libera"
    "in_pausa" -> when (s.motivo) {
        "rete" -> "In pausa: rete assente"
        "guarda", "sposta", "sistema" -> "In pausa"
        else -> "In pausa"
    }
    else -> s.motivo
}

/**
 * Il titolo in evidenza della riga dei popolari: uno di [righe].evidenza fra le categorie [ammesse],
 * sempre lo stesso per la sessione ([seme]); null se nessuno è ammesso.
 */
fun Vod.Companion.scegli(righe: GeneriTmdb.Righe, sezione: String, ammesse: Set<String>, nomi: Map<String, String>, seme: Long): Titolo? =
    Xui.titoli(righe.evidenza, sezione, ammesse, nomi).shuffled(java.util.Random(seme)).firstOrNull()

/** La riga dei popolari col titolo in evidenza [bd] in testa (senza doppioni). */
fun Vod.Companion.rigaPopolari(elenco: List<Titolo>, bd: Titolo): List<Titolo> =
    listOf(bd) + elenco.filter { it.id != bd.id && it.nome != bd.nome }

/** Lo stato di vita come oggetto JSON (vita.json, riletto all'avvio). */
fun Vod.Companion.serializza(s: Vita.Stato): String = Xui.serializza(linkedMapOf(
    "avviatoT" to s.avviatoT, "inPrimoPiano" to s.inPrimoPiano, "uscita" to s.uscita,
    "ultimaAzione" to s.ultimaAzione, "ultimaMemoria" to s.ultimaMemoria, "ultimoTrim" to s.ultimoTrim,
    "aggiornatoT" to s.aggiornatoT, "build" to s.build,
))

/** Le righe virtuali del server (con un righeId), col loro id; null se il server non ne dà. */
fun Vod.Companion.righe(sezione: String, r: GeneriTmdb.Righe): List<RigheHome.Riga>? =
    r.righeId?.let {
        r.righe.map { g -> RigheHome.Riga(id = g.id, tipo = RigheHome.Tipo.GENERE, titolo = g.nome, titoli = null, sezione = sezione, genere = g) }
    }
