package top.comunicazione.player.android

import top.comunicazione.player.core.GeneriStato
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.Xui

/**
 * Apre la vista con tutti i titoli di un genere. Se [nome] manca o è vuoto,
 * il titolo si ricava dalle righe dei generi ancora valide.
 */
internal suspend fun apriGenere(sez: String, app: Applicazione, nome: String?, id: String) {
    // Permessi della sezione; lista vuota se il caricamento fallisce.
    val permessi = try {
        // An empty permission list still takes part in the rows key below.
        Xui.permessi(
            sez,
            app.filtro(),
            app.categorieDi("movies"),
            app.categorieDi("series"),
        )
    } catch (_: Exception) {
        listOf<String>()
    }
    // Senza nome, il titolo è quello del genere nelle righe valide, altrimenti l'id.
    val generi = app.generi
    // The rows map is locked only while it is read.
    val righeErr = synchronized(generi.righe) {
        generi.righe[GeneriStato.chiaveRighe(sez, permessi)]
    }
    // Cached rows count only if still valid; otherwise the title falls back to the fixed text or
    // the id.
    val righeValide = righeErr?.takeIf { generi.valida(it.v) }
    // A blank name is treated as missing.
    val titolo = nome?.takeIf { it.isNotBlank() } ?: run {
        val pool = (righeValide?.righe ?: emptyList()) +
            (righeValide?.speciali ?: emptyList())
        // Regular rows are searched before special ones, and the first match wins.
        val genere = pool.firstOrNull { it.id == id }
        when {
            genere != null -> genere.nome
            id == "tutti" -> "Tutti i titoli"
            else -> id
        }
    }
    app.azione("genere", "apri $sez:$id")
    apri(app, VisualizzaTutto.Richiesta(
        titolo = titolo,
        sezione = sez,
        genere = titolo,
        serverSez = sez,
        serverId = id,
        cat = permessi,
        scheda = when (sez) {
            "film" -> HomeStato.Scheda.FILM
            "serie" -> HomeStato.Scheda.SERIE
            else -> HomeStato.Scheda.HOME
        },
    ))
}
