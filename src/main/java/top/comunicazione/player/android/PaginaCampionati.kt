package top.comunicazione.player.android

import top.comunicazione.player.core.Diretta
import top.comunicazione.player.core.HomeStato.Voce
import top.comunicazione.player.core.Pagina
import top.comunicazione.player.core.Squadre
import top.comunicazione.player.core.Vod

/** Pagina “Campionati”: stato caricato e voce da cui è stata aperta. */
internal object PaginaCampionati {
    var stato: CampionatiStato? = null
    var origine: Voce = Voce.HOME

    fun apri(app: Applicazione, origine: Voce = Voce.HOME) {
        this.origine = origine
        // Cleared before the request, so state from an earlier opening is not kept.
        stato = null
        app.azione("squadre", "tutte")
        app.navigazione.vai(Pagina.CAMPIONATI, false)
    }
}

/** Un elemento della lista dei campionati: il titolo del campionato [sezione] (riga < 0) o una sua riga di squadre. */
internal class CampionatoVoce(val sezione: Int, val riga: Int, val chiave: String)

/** Apre la squadra scelta fra i campionati: sopra la pagina sulla TV, come pagina sul telefono. */
internal fun apriSquadra(applicazione: Applicazione, touch: Boolean, squadra: Squadre.Squadra) {
            applicazione.azione("squadre", "squadra ${squadra.id}")
            val voce = Voce.HOME
            // Without touch the team opens as an overlay above this page instead of navigating away.
            if (!touch) {
                TastiFondale.apriSopra(applicazione, squadra, Pagina.CAMPIONATI, voce, 7)
                return
            }
            TastiFondale.richiesta = PaginaSquadra.Richiesta(squadra, voce, 7, null)
            // The previous team-page state is cleared before navigating, so the new page does not
            // inherit it.
            TastiFondale.stato = null
            applicazione.azione("squadra", "apri ${squadra.id}")
            applicazione.navigazione.vai(Pagina.SQUADRA, false)
}

/**
 * Le voci della diretta visibili: per ogni voce la prima variante con una categoria fra [ammesse]
 * (nessuna finché le categorie non sono lette), in ordine di [criterio].
 */
internal fun Vod.Companion.scegli(voci: List<Diretta.Voce>, ammesse: Set<String>?, criterio: (Diretta.Voce) -> Int): List<Diretta.Scelta> =
    voci.sortedBy(criterio).mapNotNull { voce ->
        val varianti = voce.varianti.filter { v -> v.categorie.any { it in ammesse.orEmpty() } }
        varianti.firstOrNull()?.let { Diretta.Scelta(voce, it, varianti) }
    }

/** Data e ora di un istante ISO del server nel formato dell'ora scelto ([TastiFondale.dataOra]). */
internal fun String?.dataOra(formatoOra: String): String? = TastiFondale.dataOra(this, formatoOra)
