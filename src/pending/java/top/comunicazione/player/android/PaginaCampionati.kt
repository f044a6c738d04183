package top.comunicazione.player.android

import top.comunicazione.player.core.HomeStato.Voce
import top.comunicazione.player.core.Pagina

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
