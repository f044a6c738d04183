package top.comunicazione.player.android

import android.provider.Settings
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.net.URL
import java.util.concurrent.TimeUnit
import javax.net.ssl.HttpsURLConnection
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
import top.comunicazione.player.core.Vod

/** L'avvio contro i sostituti dei server: PERMESSO, CODICE e i tre modi d'uscirne (J1-J4). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Applicazione::class)
class AvvioTest {
    @get:Rule val regola = createEmptyComposeRule()

    private val app get() = ApplicationProvider.getApplicationContext<Applicazione>()

    /** Le pagine in cui si arriva dopo un accesso riuscito. */
    private val dopoAccesso = setOf(Pagina.PROFILI, Pagina.PROFILO, Pagina.PIN_PROFILO, Pagina.DASHBOARD)

    @Before fun sostituti() { SostitutiDiProva.avvia() }

    /** Fa andare l'app (il suo orologio e la rete vera dei sostituti) finché [fatto], al più [ms]. */
    private fun aspetta(ms: Long = 60_000, fatto: () -> Boolean) {
        val fine = System.currentTimeMillis() + ms
        while (!fatto()) {
            check(System.currentTimeMillis() < fine) { "l'app non ci è arrivata: pagina " + app.navigazione.corrente }
            // L'orologio dell'app va al passo del tempo vero: le attese di rete non scadono prima del dovuto.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            // Le attese dentro gli effetti delle pagine vanno col tempo di Compose, non col Looper.
            regola.mainClock.advanceTimeBy(50)
            Thread.sleep(50)
        }
        regola.waitForIdle()
    }

    /** Apre l'app con il permesso già rimandato: si arriva al CODICE. */
    private fun alCodice() {
        app.permesso.memoria.set("permesso_installazione", "rimandato")
        ActivityScenario.launch(MainActivity::class.java)
        aspetta { app.navigazione.corrente == Pagina.CODICE }
    }

    @Test
    fun primoAvvioChiedeIlPermessoEPiuTardiPortaAlCodice() {
        ActivityScenario.launch(MainActivity::class.java)
        assertEquals(Pagina.PERMESSO, app.navigazione.corrente)
        regola.onNodeWithText("Consenti").assertExists()
        regola.onNodeWithText("Più tardi").performClick()
        aspetta { app.navigazione.corrente == Pagina.CODICE }
        regola.onNodeWithText("Accedi").assertExists()
        assertEquals(2, regola.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().size)
    }

    @Test
    fun accessoConUtenteEPasswordPortaAiProfili() {
        alCodice()
        val campi = regola.onAllNodes(hasSetTextAction())
        campi[0].performTextInput("attivo")
        campi[1].performTextInput("attivo123")
        regola.onNodeWithText("Accedi").performClick()
        aspetta { app.navigazione.corrente in dopoAccesso }
        assertEquals("attivo", app.archivio.selezionata()?.playlistUsername)
    }

    @Test
    fun dispositivoBloccatoVaABloccato() {
        // L'hid che l'app manda a register-device (Applicazione.registraDispositivo).
        val androidId = Settings.Secure.getString(app.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        @Suppress("UNCHECKED_CAST")
        val bloccati = sostituti.Dati.backend["bloccati"] as MutableList<Any?>
        val hid = Vod.hidDa(androidId, "amytv")
        bloccati.add(hid)
        try {
            // Il blocco può arrivare prima che il CODICE si veda: si aspetta solo BLOCCATO.
            app.permesso.memoria.set("permesso_installazione", "rimandato")
            val scenario = ActivityScenario.launch(MainActivity::class.java)
            aspetta { app.navigazione.corrente == Pagina.BLOCCATO }
            regola.onNodeWithText("Dispositivo bloccato").assertExists()
            // Ricreata (una rotazione), l'activity non lascia BLOCCATO.
            scenario.recreate()
            aspetta { regola.onAllNodesWithText("Dispositivo bloccato").fetchSemanticsNodes().isNotEmpty() }
            assertEquals(Pagina.BLOCCATO, app.navigazione.corrente)
        } finally {
            bloccati.remove(hid)
        }
    }

    @Test
    fun attivazioneColCodiceEntra() {
        alCodice()
        // Il QR della TV porta al codice: dal telefono lo si conferma con le credenziali della lista.
        aspetta { app.qrCorrente?.codice != null }
        val codice = app.qrCorrente!!.codice!!
        val c = URL("https://player.example/collega").openConnection() as HttpsURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        c.outputStream.use { it.write("c=$codice&username=attivo&password=attivo123".toByteArray()) }
        assertEquals(200, c.responseCode)
        aspetta(90_000) { app.navigazione.corrente in dopoAccesso }
        assertEquals("attivo", app.archivio.selezionata()?.playlistUsername)
    }
}
