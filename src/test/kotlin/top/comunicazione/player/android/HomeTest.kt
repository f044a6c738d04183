package top.comunicazione.player.android

import android.view.KeyEvent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import top.comunicazione.player.core.GestioneProfili
import top.comunicazione.player.core.Pagina
import top.comunicazione.player.core.Profili

/** La home (J10) dopo l'accesso coi sostituti: la moderna in TV e al tocco, la dashboard classica. */
class HomeTest : ProvaUi() {
    private fun testo(tag: String) = regola.onAllNodesWithTag(tag, useUnmergedTree = true).fetchSemanticsNodes().firstOrNull()
        ?.config?.getOrNull(SemanticsProperties.Text)?.joinToString()

    /** Entra con attivo/attivo123 e apre la home nello stile [moderno], in TV o al [tocco]. */
    private fun allaHome(moderno: Boolean, tocco: Boolean) {
        entra()
        // Senza profili sul server l'app chiede il primo (PROFILO): lo si salva come fa la pagina; poi lo stile voluto.
        aspetta { app.navigazione.corrente in setOf(Pagina.PROFILO, Pagina.DASHBOARD) }
        val lista = app.archivio.selezionata()!!
        app.touch = tocco
        app.scope.launch {
            if (app.navigazione.corrente == Pagina.PROFILO)
                app.salvaProfilo(lista, GestioneProfili.richiesta("crea", app.modificaProfilo!!.bozza!!.copy(nome = "Io")))
            app.archivio.aggiorna(lista.playlistName) { it.copy(extra = it.extra + ("stileModerno" to moderno)) }
            app.ricalcolaStile()
            app.navigazione.vai(Pagina.DASHBOARD, true)
        }
        aspetta { Profili.elenco(app.archivio.selezionata()!!.extra).isNotEmpty() && app.stileModerno.acceso == moderno && app.navigazione.corrente == Pagina.DASHBOARD }
    }

    @Test
    fun inTvLaHomeModernaHaIlMenuLateraleELeRighe() {
        allaHome(moderno = true, tocco = false)
        aspetta { quanti("home-riga-") > 0 }
        regola.onNodeWithTag("moderno").assertExists()
        assertEquals(1, quanti("menu-laterale"))
        regola.onNodeWithTag("menu-voce-home", useUnmergedTree = true).assertExists()
    }

    @Test
    fun inTvIlFondaleSegueIlFuoco() {
        allaHome(moderno = true, tocco = false)
        aspetta { quanti("home-fondale-titolo") > 0 }
        val primo = testo("home-fondale-titolo")
        tasto(KeyEvent.KEYCODE_DPAD_RIGHT)
        aspetta { testo("home-fondale-titolo") != primo }
        assertNotEquals(primo, testo("home-fondale-titolo"))
    }

    @Test
    fun alToccoCapsulaEBarraAltaConLeSezioni() {
        allaHome(moderno = true, tocco = true)
        aspetta { quanti("home-barra") > 0 }
        for (voce in listOf("home", "dirette", "cerca", "profilo")) regola.onNodeWithTag("home-barra-$voce", useUnmergedTree = true).assertExists()
        regola.onNodeWithTag("barra-alta").assertExists()
        // La pillola Film della barra in alto apre la sezione Film, ancora nello stile moderno.
        regola.onNodeWithTag("home-sezione-1", useUnmergedTree = true).performClick()
        aspetta { app.navigazione.corrente == Pagina.FILM }
        regola.onNodeWithTag("moderno").assertExists()
    }

    @Test
    fun laDashboardClassicaMostraLeTessereEApreLaSezione() {
        allaHome(moderno = false, tocco = true)
        aspetta { testoPresente("TV in diretta") }
        for (t in listOf("TV in diretta", "Film", "Serie", "Archivio TV")) regola.onNodeWithText(t).assertExists()
        regola.onNodeWithText("Film").performClick()
        aspetta { app.navigazione.corrente == Pagina.FILM }
    }
}
