package top.comunicazione.player.android

import android.provider.Settings
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import top.comunicazione.player.core.Config
import top.comunicazione.player.core.Pagina
import top.comunicazione.player.core.Vod

/** L'avvio contro i sostituti dei server: PERMESSO, CODICE e i tre modi d'uscirne. */
class AvvioTest : ProvaUi() {
    /** Le pagine in cui si arriva dopo un accesso riuscito. */
    private val dopoAccesso = setOf(Pagina.PROFILI, Pagina.PROFILO, Pagina.PIN_PROFILO, Pagina.DASHBOARD)

    @Test
    fun primoAvvioChiedeIlPermessoEPiuTardiPortaAlCodice() {
        scenario = ActivityScenario.launch(MainActivity::class.java)
        assertEquals(Pagina.PERMESSO, app.navigazione.corrente)
        regola.onNodeWithText("Consenti").assertExists()
        regola.onNodeWithText("Più tardi").performClick()
        aspetta { app.navigazione.corrente == Pagina.CODICE }
        regola.onNodeWithText("Accedi").assertExists()
        assertEquals(2, regola.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().size)
    }

    @Test
    fun accessoConUtenteEPasswordPortaAiProfili() {
        entra()
        aspetta { app.navigazione.corrente in dopoAccesso }
        assertEquals("attivo", app.archivio.selezionata()?.playlistUsername)
        // I profili si leggono dopo l'accesso: nessun falso errore, nessun ritorno al CODICE.
        assertFalse(ShadowToast.showedToast("Non riesco a leggere i profili della lista: controlla la connessione e riprova"))
    }

    @Test
    fun laConfigFirmataPortaIDueDnsEAltroveEntraDallaGara() {
        // A domain list saved by an earlier discovery is the one the app asks.
        app.domini.memoria.set("domains_list", "[\"https://servizio.example\"]")
        alCodice()
        aspetta { app.config.avvioDalServer }
        assertEquals("https://servizio.example", app.domini.vivo)
        // At the next start the server answers 304 to the saved ETag, and the saved config is adopted.
        val allaProssima = Config(app.domini, app.memoria, app.orologio, {}, { Applicazione.chiaviFirma }, null)
        runBlocking { allaProssima.boot() }
        assertEquals(app.config.corrente, allaProssima.corrente)
        assertEquals(listOf("https://config.example", "https://portale.example"), app.config.allDns())
        // altrove c'è solo su portale.example (464 su config.example): entra se la gara ha i due DNS.
        val campi = regola.onAllNodes(hasSetTextAction())
        campi[0].performTextInput("altrove")
        campi[1].performTextInput("altrove123")
        regola.onNodeWithText("Accedi").performClick()
        aspetta { app.navigazione.corrente in dopoAccesso }
        assertEquals("https://portale.example", app.archivio.selezionata()?.playlistDns?.trimEnd('/'))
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
            scenario = ActivityScenario.launch(MainActivity::class.java)
            aspetta { app.navigazione.corrente == Pagina.BLOCCATO }
            regola.onNodeWithText("Dispositivo bloccato").assertExists()
            // Ricreata (una rotazione), l'activity non lascia BLOCCATO.
            scenario.recreate()
            aspetta { testoPresente("Dispositivo bloccato") }
            assertEquals(Pagina.BLOCCATO, app.navigazione.corrente)
        } finally {
            bloccati.remove(hid)
        }
    }

    @Test
    fun attivazioneColCodiceEntra() {
        alCodice()
        // Il codice scritto sotto il QR della TV: dal telefono lo si conferma con le credenziali della lista.
        aspetta { ce("codice-tv") }
        val codice = regola.onNodeWithTag("codice-tv", useUnmergedTree = true).fetchSemanticsNode()
            .config[SemanticsProperties.Text].joinToString { it.text }
        assertEquals(Vod.aVideo(app.qrCorrente!!.codice!!), codice)
        val c = URL("https://player.example/collega").openConnection() as HttpsURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        c.outputStream.use { it.write("c=${Vod.normalizza(codice)}&username=attivo&password=attivo123".toByteArray()) }
        assertEquals(200, c.responseCode)
        aspetta(90_000) { app.navigazione.corrente in dopoAccesso }
        assertEquals("attivo", app.archivio.selezionata()?.playlistUsername)
    }
}
