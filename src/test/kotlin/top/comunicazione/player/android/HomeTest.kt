package top.comunicazione.player.android

import android.view.KeyEvent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import top.comunicazione.player.SostitutiDiProva
import top.comunicazione.player.core.GestioneProfili
import top.comunicazione.player.core.Pagina
import top.comunicazione.player.core.Profili

/** La home (J10) dopo l'accesso coi sostituti: la moderna in TV e al tocco, la dashboard classica. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Applicazione::class)
class HomeTest {
    @get:Rule val regola = createEmptyComposeRule()

    private val app get() = ApplicationProvider.getApplicationContext<Applicazione>()

    @Before fun sostituti() { SostitutiDiProva.avvia() }

    /** Fa andare l'app finché [fatto], al più [ms]. */
    private fun aspetta(ms: Long = 60_000, fatto: () -> Boolean) {
        val fine = System.currentTimeMillis() + ms
        while (!fatto()) {
            check(System.currentTimeMillis() < fine) { "l'app non ci è arrivata: pagina " + app.navigazione.corrente }
            // L'orologio dell'app va al passo del tempo vero: le attese di rete non scadono prima del dovuto.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            regola.mainClock.advanceTimeBy(50)
            Thread.sleep(50)
        }
        regola.mainClock.advanceTimeBy(50)
        regola.waitForIdle()
    }

    private fun conTag(prefisso: String) = SemanticsMatcher("tag $prefisso*") {
        it.config.getOrNull(SemanticsProperties.TestTag)?.startsWith(prefisso) == true
    }

    private fun quanti(prefisso: String) = regola.onAllNodes(conTag(prefisso), useUnmergedTree = true).fetchSemanticsNodes().size

    private fun testo(tag: String) = regola.onAllNodesWithTag(tag, useUnmergedTree = true).fetchSemanticsNodes().firstOrNull()
        ?.config?.getOrNull(SemanticsProperties.Text)?.joinToString()

    /** Entra con attivo/attivo123 e apre la home nello stile [moderno], in TV o al [tocco]. */
    private fun allaHome(moderno: Boolean, tocco: Boolean): ActivityScenario<MainActivity> {
        // Fino alla pagina il tempo di Compose va solo coi giri di aspetta: la pagina del profilo ha animazioni senza fine.
        regola.mainClock.autoAdvance = false
        app.permesso.memoria.set("permesso_installazione", "rimandato")
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        aspetta { app.navigazione.corrente == Pagina.CODICE }
        val campi = regola.onAllNodes(hasSetTextAction())
        campi[0].performTextInput("attivo")
        campi[1].performTextInput("attivo123")
        regola.onNodeWithText("Accedi").performClick()
        // Senza profili sul server l'app chiede il primo (PROFILO): lo si salva come fa la pagina; poi lo stile voluto.
        aspetta { app.archivio.selezionata() != null && app.navigazione.corrente in setOf(Pagina.PROFILO, Pagina.DASHBOARD) }
        val lista = app.archivio.selezionata()!!
        app.touch = tocco
        // Fino alla home senza attese in mezzo: la pagina del profilo nello stile moderno ha animazioni senza fine.
        app.scope.launch {
            if (app.navigazione.corrente == Pagina.PROFILO)
                app.salvaProfilo(lista, GestioneProfili.richiesta("crea", app.modificaProfilo!!.bozza!!.copy(nome = "Io")))
            app.archivio.aggiorna(lista.playlistName) { it.copy(extra = it.extra + ("stileModerno" to moderno)) }
            app.ricalcolaStile()
            app.navigazione.vai(Pagina.DASHBOARD, true)
        }
        aspetta { Profili.elenco(app.archivio.selezionata()!!.extra).isNotEmpty() && app.stileModerno.acceso == moderno && app.navigazione.corrente == Pagina.DASHBOARD }
        regola.mainClock.autoAdvance = true
        return scenario
    }

    private fun tasto(scenario: ActivityScenario<MainActivity>, codice: Int) {
        scenario.onActivity {
            it.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, codice))
            it.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, codice))
        }
        regola.waitForIdle()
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

}
