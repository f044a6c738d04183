package top.comunicazione.player.android

import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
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
import top.comunicazione.player.core.Titolo

/**
 * I film (J13) e la scheda del film (J15) con la lista "attivo" dei sostituti, su uno schermo
 * orizzontale: la colonna delle categorie è larga 420 e la griglia ha bisogno del resto.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Applicazione::class, qualifiers = "w960dp-h540dp-land")
class FilmTest {
    @get:Rule val regola = createEmptyComposeRule()

    private val app get() = ApplicationProvider.getApplicationContext<Applicazione>()

    @Before fun sostituti() { SostitutiDiProva.avvia() }

    private fun aspetta(ms: Long = 60_000, fatto: () -> Boolean) {
        val fine = System.currentTimeMillis() + ms
        while (!fatto()) {
            check(System.currentTimeMillis() < fine) { "l'app non ci è arrivata: pagina " + app.navigazione.corrente }
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            regola.mainClock.advanceTimeBy(50)
            Thread.sleep(50)
            regola.waitForIdle()
        }
        regola.mainClock.advanceTimeBy(50)
        regola.waitForIdle()
    }

    private fun testoPresente(testo: String) = regola.onAllNodes(hasText(testo)).fetchSemanticsNodes().isNotEmpty()

    /** Entra con attivo/attivo123 (nello stile moderno in TV se [moderno]) e apre [pagina] come farebbe il menu. */
    private fun entraE(pagina: Pagina, moderno: Boolean = false) {
        // Fino alla pagina il tempo di Compose va solo coi giri di aspetta: la pagina del profilo ha animazioni senza fine.
        regola.mainClock.autoAdvance = false
        app.permesso.memoria.set("permesso_installazione", "rimandato")
        ActivityScenario.launch(MainActivity::class.java)
        aspetta { app.navigazione.corrente == Pagina.CODICE }
        val campi = regola.onAllNodes(hasSetTextAction())
        campi[0].performTextInput("attivo")
        campi[1].performTextInput("attivo123")
        regola.onNodeWithText("Accedi").performClick()
        aspetta { app.archivio.selezionata() != null && app.navigazione.corrente != Pagina.CODICE }
        if (moderno) {
            // Come HomeTest: il primo profilo salvato come fa la pagina (se lo chiede), poi lo stile moderno in TV.
            aspetta { app.navigazione.corrente in setOf(Pagina.PROFILO, Pagina.PIN_PROFILO, Pagina.DASHBOARD) }
            val lista = app.archivio.selezionata()!!
            app.touch = false
            // Fino alla pagina senza attese in mezzo: la pagina del profilo nello stile moderno ha animazioni senza fine.
            app.scope.launch {
                if (app.navigazione.corrente == Pagina.PROFILO)
                    app.salvaProfilo(lista, GestioneProfili.richiesta("crea", app.modificaProfilo!!.bozza!!.copy(nome = "Io")))
                app.archivio.aggiorna(lista.playlistName) { it.copy(extra = it.extra + ("stileModerno" to true)) }
                app.ricalcolaStile()
                app.navigazione.vai(pagina, false)
            }
            aspetta { Profili.elenco(app.archivio.selezionata()!!.extra).isNotEmpty() && app.stileModerno.acceso && app.navigazione.corrente == pagina }
        }
        regola.runOnIdle { app.navigazione.vai(pagina, false) }
        aspetta { app.navigazione.corrente == pagina }
        regola.mainClock.autoAdvance = true
    }

    @Test
    fun iFilmMostranoCategorieETitoliEIlToccoApreLaScheda() {
        entraE(Pagina.FILM)
        aspetta { testoPresente("Film Azione") }
        regola.onNodeWithText("Film Commedia").assertExists()
        regola.onNodeWithText("Film Azione").performClick()
        // The cards carry the title as their content description.
        val corsa = hasContentDescription("Corsa Finale")
        aspetta { regola.onAllNodes(corsa).fetchSemanticsNodes().isNotEmpty() }
        regola.onAllNodes(corsa)[0].performClick()
        aspetta { app.navigazione.corrente == Pagina.SCHEDA_FILM }
        assertEquals("203", app.schedaAperta?.titolo?.id)
        // The sheet shows the panel's get_vod_info: title, director and plot.
        aspetta { testoPresente("Un pilota ha una notte per vincere l'ultima corsa.") }
        regola.onNodeWithTag("intestazione-titolo").assertTextEquals("Corsa Finale")
        regola.onNodeWithText("Sara Gialli").assertExists()
    }

    @Test
    fun inTvLaSchedaModernaMostraLaTramaEGuarda() {
        entraE(Pagina.FILM, moderno = true)
        // La scheda di 203 aperta come fa la pagina dei film.
        regola.runOnIdle { app.apriScheda(Titolo("203", "Corsa Finale", null, "11", "mp4", false)) }
        aspetta { app.navigazione.corrente == Pagina.SCHEDA_FILM }
        regola.onNodeWithTag("scheda-moderno").assertExists()
        aspetta { testoPresente("Un pilota ha una notte per vincere l'ultima corsa.") }
        // La pillola Guarda, a fuoco all'apertura.
        regola.onNodeWithTag("scheda-fuoco-pillola-guarda", useUnmergedTree = true).assertExists()
        regola.onNodeWithText("Guarda ora", useUnmergedTree = true).assertExists()
    }
}
