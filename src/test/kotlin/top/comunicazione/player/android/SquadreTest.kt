package top.comunicazione.player.android

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.launch
import org.junit.Test
import top.comunicazione.player.core.GestioneProfili
import top.comunicazione.player.core.Pagina
import top.comunicazione.player.core.Profili

/** Campionati e squadre (J20): dalla riga delle squadre della home ai campionati, e da lì alla pagina di una squadra. */
class SquadreTest : ProvaUi() {
    /** Entra con attivo/attivo123 e apre la home moderna al tocco, col primo profilo salvato come fa la pagina. */
    private fun allaHomeModerna() {
        entra()
        aspetta { app.navigazione.corrente in setOf(Pagina.PROFILO, Pagina.DASHBOARD) }
        val lista = app.archivio.selezionata()!!
        app.touch = true
        app.scope.launch {
            if (app.navigazione.corrente == Pagina.PROFILO)
                app.salvaProfilo(lista, GestioneProfili.richiesta("crea", app.modificaProfilo!!.bozza!!.copy(nome = "Io")))
            app.archivio.aggiorna(lista.playlistName) { it.copy(extra = it.extra + ("stileModerno" to true)) }
            app.ricalcolaStile()
            app.navigazione.vai(Pagina.DASHBOARD, true)
        }
        aspetta { Profili.elenco(app.archivio.selezionata()!!.extra).isNotEmpty() && app.stileModerno.acceso && app.navigazione.corrente == Pagina.DASHBOARD }
    }

    @Test
    fun unaSquadraSceltaNeiCampionatiApreLaSuaPagina() {
        allaHomeModerna()
        aspetta { app.squadre.squadre.isNotEmpty() && app.squadre.campionati != null }
        // La riga delle squadre, sotto il carosello: si scorre la home, poi la riga fino a "Tutte le squadre".
        scorri(hasTestTag("home-contenuto")) { ce("home-riga-squadre") }
        scorri(hasTestTag("home-riga-squadre"), { swipeLeft() }) { ce("squadre-tutte") }
        regola.onNodeWithTag("squadre-tutte").performClick()
        aspetta { app.navigazione.corrente == Pagina.CAMPIONATI }
        aspetta { regola.onAllNodes(hasContentDescription("Milano Rossa")).fetchSemanticsNodes().isNotEmpty() }
        regola.onAllNodes(hasContentDescription("Milano Rossa")).onFirst().performClick()
        aspetta { app.navigazione.corrente == Pagina.SQUADRA }
        aspetta { testoPresente("Milano Rossa", true) }
    }
}
