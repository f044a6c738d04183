package top.comunicazione.player.android

import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.Pagina

/** Apre la scheda Cerca della home e passa alla dashboard. */
internal suspend fun paginaCercaVaiDashboard(app: Applicazione) {
    // Opening the Cerca tab first means the dashboard appears already on it.
    app.home.apri(HomeStato.Scheda.CERCA)
    app.navigazione.vai(Pagina.DASHBOARD, false)
}
