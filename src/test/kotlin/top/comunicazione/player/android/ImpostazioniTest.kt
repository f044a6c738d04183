package top.comunicazione.player.android

import android.content.Intent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import top.comunicazione.player.core.Pagina

/** Impostazioni, aggiornamento dell'app e account (J21, J22) coi sostituti, al tocco. */
@Config(qualifiers = "w800dp-h360dp")
class ImpostazioniTest : ProvaUi() {
    @Suppress("UNCHECKED_CAST")
    private val versione get() = sostituti.Dati.backend["app"] as MutableMap<String, Any?>

    @After fun versioneDeiDati() {
        versione["versionCode"] = 151.0
        versione["versionName"] = "0.1.151"
    }

    private fun alleImpostazioni() {
        entra()
        regola.runOnIdle { app.navigazione.vai(Pagina.IMPOSTAZIONI, false) }
        aspetta { app.navigazione.corrente == Pagina.IMPOSTAZIONI }
    }

    /** Il sostituto pubblica la 0.1.152; "Verifica aggiornamenti" la trova e la propone. */
    private fun propostaDellaNuova() {
        alleImpostazioni()
        versione["versionCode"] = 152.0
        versione["versionName"] = "0.1.152"
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        tocca("impostazioni-sezione-player")
        tocca("imp-aggiornamenti")
        aspetta { testoPresente("Aggiornamento disponibile · 0.1.152", true) }
    }

    private fun scaricati() = File(app.filesDir, "aggiornamenti").list().orEmpty().toList()

    private fun avviata(): Intent? {
        var intent: Intent? = null
        scenario.onActivity { intent = shadowOf(it).nextStartedActivity }
        return intent
    }

    @Test
    fun aggiornaScaricaIlPacchettoLoVerificaEChiedeDiInstallarlo() {
        propostaDellaNuova()
        regola.onNodeWithText("Aggiorna").performClick()
        aspetta { app.ultimaAzione.startsWith("aggiornamento: installatoreAperto") }
        assertEquals(listOf("amytv-152.apk"), scaricati())
        val intent = avviata()!!
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/vnd.android.package-archive", intent.type)
        assertEquals("content://top.comunicazione.player.fileprovider/aggiornamenti/amytv-152.apk", intent.data.toString())
        assertTrue(intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    @Test
    fun unPacchettoCheNonCombinaConLMd5ERifiutatoEDopoChiude() {
        propostaDellaNuova()
        // Il pacchetto sul sostituto cambia dopo il controllo: l'MD5 annunciato non è più il suo.
        versione["versionName"] = "0.1.152-b"
        regola.onNodeWithText("Aggiorna").performClick()
        aspetta { testoPresente("Il file scaricato non è integro", true) }
        assertEquals(emptyList<String>(), scaricati())
        assertNull(avviata())
        regola.onNodeWithText("Dopo").performClick()
        aspetta { !ce("popup") }
        assertNull(app.aggiornatore.proposta)
    }

    // A tall screen: the whole menu fits, with no scrolling before the tap.
    @Config(qualifiers = "w800dp-h1000dp")
    @Test
    fun ilMioAccountDalMenuDeiPuntiniMostraIDispositiviDellaLista() {
        entra()
        regola.runOnIdle { app.navigazione.vai(Pagina.FILM, false) }
        aspetta { ce("puntini") }
        regola.onNodeWithTag("puntini").performClick()
        aspetta { testoPresente("Il mio account") }
        regola.onNodeWithText("Il mio account").performClick()
        aspetta { app.navigazione.corrente == Pagina.ACCOUNT }
        aspetta { testoPresente("Dispositivi con questa lista") }
        // Il numero viene da lista/posti: dispositivi su limite (3 per "attivo").
        aspetta { regola.onAllNodes(hasText(" / 3", substring = true)).fetchSemanticsNodes().size >= 1 && !testoPresente("N/D") }
        assertTrue(testoPresente("Attivo"))
        assertFalse(testoPresente("Il mio account"))
    }
}
