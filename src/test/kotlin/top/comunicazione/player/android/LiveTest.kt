package top.comunicazione.player.android

import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import top.comunicazione.player.SostitutiDiProva
import top.comunicazione.player.core.Pagina

/** La TV in diretta (J11) e l'archivio (J12) aperti dal router, con la lista "attivo" dei sostituti. */
// A landscape phone: on the 320dp default the channel row is so narrow that the heart's touch
// target covers its middle, and a tap on the row lands on the heart.
@RunWith(RobolectricTestRunner::class)
@Config(application = Applicazione::class, qualifiers = "w800dp-h360dp")
class LiveTest {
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
    }

    private fun testoPresente(testo: String) = regola.onAllNodes(hasText(testo)).fetchSemanticsNodes().isNotEmpty()

    /** Entra con attivo/attivo123 e apre [pagina] come farebbe il menu. */
    private fun entraE(pagina: Pagina) {
        app.permesso.memoria.set("permesso_installazione", "rimandato")
        ActivityScenario.launch(MainActivity::class.java)
        aspetta { app.navigazione.corrente == Pagina.CODICE }
        val campi = regola.onAllNodes(hasSetTextAction())
        campi[0].performTextInput("attivo")
        campi[1].performTextInput("attivo123")
        regola.onNodeWithText("Accedi").performClick()
        aspetta { app.archivio.selezionata() != null && app.navigazione.corrente != Pagina.CODICE }
        regola.runOnIdle { app.navigazione.vai(pagina, false) }
        aspetta { app.navigazione.corrente == pagina }
    }

    @Test
    fun laLiveMostraCategorieECanaliDelPannelloEIlToccoApreLAnteprima() {
        entraE(Pagina.LIVE)
        aspetta { testoPresente("Notizie 24") }
        regola.onNodeWithText("Live TV").assertExists()
        regola.onNodeWithText("Sport").assertExists()
        regola.onNodeWithText("Canale Informa").assertExists()
        regola.onNodeWithText("Notizie 24").performClick()
        // The preview column shows the channel under its picture.
        aspetta { regola.onAllNodes(hasTestTag("live-anteprima-nome")).fetchSemanticsNodes().isNotEmpty() }
        regola.onNodeWithTag("live-anteprima-nome").assertTextEquals("Notizie 24")
        assertEquals("101", app.canaleInVisione)
    }

    @Test
    fun lArchivioMostraICanaliConLeRegistrazioni() {
        entraE(Pagina.ARCHIVIO)
        aspetta { testoPresente("Notizie 24") }
        regola.onNodeWithText("Archivio TV").assertExists()
        // Canale Informa has no catch-up (tv_archive 0).
        assertEquals(false, testoPresente("Canale Informa"))
    }
}
