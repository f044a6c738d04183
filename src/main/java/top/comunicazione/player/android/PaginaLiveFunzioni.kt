/*
 * Turns a side-menu entry chosen from the live guide into navigation. Each choice is logged under
 * "live" first. Most entries then move to their own page with vai(..., false). Search, home and
 * favourites first set the home state's tab and then open the dashboard. DIRETTE does nothing
 * because the guide already shows the live channels.
 */
package top.comunicazione.player.android

import java.util.Locale
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.Pagina

/**
 * Riferimento a vaiVoceGuida legato all'applicazione, usato dalla guida della pagina live.
 */
private val intercalare =
    { applicazione: Applicazione -> { voce: HomeStato.Voce ->
        vaiVoceGuida(applicazione, voce)
    } }

/** Voce del menu laterale scelta dalla guida: la guida è già le Dirette. */
fun vaiVoceGuida(applicazione: Applicazione, voce: HomeStato.Voce) {
    // Locale.ROOT keeps the logged name the same on every device language, e.g. PRIVACY always
    // logs "menu privacy".
    applicazione.azione("live", "menu ${voce.name.lowercase(Locale.ROOT)}")
    val home = applicazione.home
    when (voce) {
        HomeStato.Voce.PROFILO -> applicazione.navigazione.vai(Pagina.PROFILI, false)
        HomeStato.Voce.CERCA -> {
            home.apri(HomeStato.Scheda.CERCA)
            applicazione.navigazione.vai(Pagina.DASHBOARD, false)
        }
        HomeStato.Voce.HOME -> {
            home.apri(HomeStato.Scheda.HOME)
            applicazione.navigazione.vai(Pagina.DASHBOARD, false)
        }
        HomeStato.Voce.DIRETTE -> {}
        HomeStato.Voce.FILM -> applicazione.navigazione.vai(Pagina.FILM, false)
        HomeStato.Voce.SERIE -> applicazione.navigazione.vai(Pagina.SERIE, false)
        HomeStato.Voce.PREFERITI -> {
            // rigaAttesa is set before apri, so the pending favourites row is already in place
            // when the HOME tab opens.
            home.rigaAttesa = "preferiti"
            home.apri(HomeStato.Scheda.HOME)
            applicazione.navigazione.vai(Pagina.DASHBOARD, false)
        }
        HomeStato.Voce.ARCHIVIO -> applicazione.navigazione.vai(Pagina.ARCHIVIO, false)
        HomeStato.Voce.XXX -> applicazione.navigazione.vai(MenuLaterale.PAGINA_XXX, false)
        HomeStato.Voce.SCARICATI -> applicazione.navigazione.vai(MenuLaterale.PAGINA_SCARICATI, false)
        HomeStato.Voce.PRIVACY -> {
            val privacy = SceltaPrivacy(applicazione, applicazione.scope, "live")
            // Only non-null messages reach suAvviso; a null message is dropped.
            privacy.suMessaggio = { messaggio -> messaggio?.let { suAvviso(it) } }
            privacy.commuta()
        }
    }
}
