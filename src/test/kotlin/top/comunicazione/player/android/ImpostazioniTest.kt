package top.comunicazione.player.android

import android.content.Intent
import android.provider.Settings
import android.view.KeyEvent
import androidx.compose.ui.test.hasContentDescription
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
import top.comunicazione.player.core.Profili

/** Impostazioni, aggiornamento dell'app e account coi sostituti, al tocco. */
@Config(qualifiers = "w800dp-h360dp")
class ImpostazioniTest : ProvaUi() {
    @Suppress("UNCHECKED_CAST")
    private val versione get() = sostituti.Dati.backend["app"] as MutableMap<String, Any?>

    @After fun versioneDeiDati() {
        versione["versionCode"] = 151.0
        versione["versionName"] = "0.1.151"
    }

    /** Entra con attivo/attivo123, crea il primo profilo sullo schermo, poi dalla dashboard apre [pagina]: le Impostazioni dai puntini, Film dalla sua tessera. */
    private fun entraE(pagina: Pagina) {
        entra()
        primoProfilo("tradizionale")
        if (pagina == Pagina.IMPOSTAZIONI) dalleImpostazioni() else if (pagina == Pagina.FILM) dallaDashboard("Film", pagina)
    }

    private fun alleImpostazioni() = entraE(Pagina.IMPOSTAZIONI)

    /**
     * Il sostituto pubblica la 0.1.152; "Verifica aggiornamenti" la trova e la propone. Al tocco il
     * permesso di installare c'è già; col [telecomando] (in TV, giù alla sezione Player, a destra
     * sulla voce) ancora no.
     */
    private fun propostaDellaNuova(telecomando: Boolean = false) {
        alleImpostazioni()
        versione["versionCode"] = 152.0
        versione["versionName"] = "0.1.152"
        shadowOf(app.packageManager).setCanRequestPackageInstalls(!telecomando)
        if (telecomando) {
            app.touch = false
            aspetta { ce("impostazioni-sezione-fuoco") }
            tasto(KeyEvent.KEYCODE_DPAD_DOWN)
            aspetta { ce("impostazioni-dettaglio-player") }
            tasto(KeyEvent.KEYCODE_DPAD_RIGHT)
            aspetta { ce("imp-aggiornamenti-fuoco") }
            tasto(KeyEvent.KEYCODE_DPAD_CENTER)
        } else {
            tocca("impostazioni-sezione-player")
            tocca("imp-aggiornamenti")
        }
        aspetta { testoPresente("Aggiornamento disponibile · 0.1.152", true) }
    }

    private fun scaricati() = File(app.filesDir, "aggiornamenti").list().orEmpty().toList()

    private fun avviata(): Intent? {
        var intent: Intent? = null
        scenario.onActivity { intent = shadowOf(it).nextStartedActivity }
        return intent
    }

    /**
     * In TV, OK su Aggiorna scarica e verifica; i tasti di ogni fase seguente prendono il fuoco:
     * "Apri permesso" apre il permesso, e col permesso dato (Dopo, poi "Aggiorna a") "Installa"
     * riapre l'installatore.
     */
    @Test
    fun aggiornaScaricaIlPacchettoLoVerificaEChiedeDiInstallarlo() {
        propostaDellaNuova(telecomando = true)
        tasto(KeyEvent.KEYCODE_DPAD_CENTER)
        aspetta { testoPresente("serve il permesso", true) }
        tasto(KeyEvent.KEYCODE_DPAD_CENTER)
        aspetta { app.ultimaAzione.startsWith("aggiornamento: apri permesso") }
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, avviata()?.action)
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        tasto(KeyEvent.KEYCODE_DPAD_RIGHT)
        tasto(KeyEvent.KEYCODE_DPAD_CENTER)
        aspetta { !ce("popup") }
        tasto(KeyEvent.KEYCODE_DPAD_DOWN)
        aspetta { ce("imp-aggiorna-fuoco") }
        tasto(KeyEvent.KEYCODE_DPAD_CENTER)
        aspetta { testoPresente("Aggiornamento disponibile · 0.1.152", true) }
        tasto(KeyEvent.KEYCODE_DPAD_CENTER)
        aspetta { app.ultimaAzione.startsWith("aggiornamento: installatoreAperto") && avviata() != null }
        tasto(KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals(listOf("amytv-152.apk"), scaricati())
        val intent = avviata()!!
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/vnd.android.package-archive", intent.type)
        assertEquals("content://top.comunicazione.player.fileprovider/aggiornamenti/amytv-152.apk", intent.data.toString())
        assertTrue(intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // With sonda_attiva in the signed config, the probe reports each step to _bo/diagnostica.
        val did = app.identita.did()!!
        aspetta { sostituti.Ricevuti.di("diagnostica").any { did in it && "\"passo\":\"md5 ok\"" in it } }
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

    /** Al telefono col profilo moderno le sezioni verticali mostrano le loro righe: lista, dispositivo, la scelta della Privacy. */
    @Test
    fun alTelefonoLeSezioniVerticaliMostranoListaDispositivoEPrivacy() {
        entra()
        primoProfilo("moderno")
        tocca("home-barra-profilo")
        tocca("profili-pulsante-1")
        tocca("impostazioni-sezione-playlist")
        aspetta { testoPresente("Nome utente") && testoPresente("Scadenza") && testoPresente("Attivo") }
        tocca("verticale-indietro")
        tocca("impostazioni-sezione-dispositivo")
        aspetta { testoPresente(app.identita.did()!!) }
        tocca("verticale-indietro")
        tocca("impostazioni-sezione-privacy")
        aspetta { ce("imp-privacy-scelta-si") && ce("imp-privacy-scelta-no") }
        tocca("imp-privacy-scelta-si")
        aspetta { app.privacy.abilitata }
        // Con la privacy accesa il menu laterale della TV ha la voce Privacy, che la spegne.
        regola.runOnIdle { app.touch = false; app.navigazione.vai(Pagina.DASHBOARD, false) }
        aspetta { ce("menu-voce-privacy") }
        regola.onNodeWithTag("menu-voce-privacy", useUnmergedTree = true).performClick()
        aspetta { !app.privacy.abilitata }
    }

    @Test
    fun ilFormatoTsCambiaLEstensioneDelFlussoLive() {
        alleImpostazioni()
        tocca("impostazioni-sezione-player")
        tocca("imp-flusso")
        aspetta { testoPresente("MPEGTS (.TS)") }
        regola.onNodeWithText("MPEGTS (.TS)").performClick()
        aspetta { !ce("tendina") }
        tasto(KeyEvent.KEYCODE_BACK)
        dallaDashboard("TV in diretta", Pagina.LIVE)
        aspetta { testoPresente("Notizie 24") }
        regola.onNodeWithText("Notizie 24").performClick()
        aspetta { Riproduttore.vivi.any { it.url.endsWith("/101.ts") } }
        // Leaving the page closes the player: the TS stream would otherwise go on after the test.
        regola.runOnIdle { app.navigazione.vai(Pagina.IMPOSTAZIONI, false) }
        aspetta { Riproduttore.vivi.none { it.url.endsWith("/101.ts") } }
    }

    /** CATEGORIE per il profilo in uso, come la apre il tasto "Categorie" della pagina del profilo. */
    private fun alleCategorie() {
        entraE(Pagina.DASHBOARD)
        val lista = app.archivio.selezionata()!!
        regola.runOnIdle {
            app.categorieAperte = Applicazione.CategorieAperte(lista.playlistName, Profili.elenco(lista.extra).first().n)
            app.navigazione.vai(Pagina.CATEGORIE, false)
        }
        aspetta { app.navigazione.corrente == Pagina.CATEGORIE && testoPresente("Sport") }
    }

    /** Whether [a] is drawn above [b] (false while either is missing). */
    private fun sopra(a: String, b: String): Boolean {
        val (na, nb) = listOf(a, b).map { regola.onAllNodes(hasText(it)).fetchSemanticsNodes().firstOrNull()?.boundsInRoot?.top }
        return na != null && nb != null && na < nb
    }

    @Test
    fun laFrecciaGiuDiCategorieSpostaLaCategoriaNellaLive() {
        alleCategorie()
        assertTrue(sopra("Notizie", "Sport"))
        regola.onAllNodes(hasContentDescription("Sposta giù"))[0].performClick()
        // The row's number follows: Notizie is now the second.
        aspetta { regola.onAllNodes(hasText("2") and hasText("Notizie")).fetchSemanticsNodes().isNotEmpty() }
        lascia(1000)
        regola.runOnIdle { app.navigazione.vai(Pagina.LIVE, false) }
        // LIVE lists the profile's categories in the new order.
        aspetta { app.navigazione.corrente == Pagina.LIVE && sopra("Sport", "Notizie") }
    }

    @Test
    fun unaCategoriaSpentaInCategorieSparisceDallaLive() {
        alleCategorie()
        regola.onNodeWithText("Sport").performClick()
        lascia(1000)
        regola.runOnIdle { app.navigazione.vai(Pagina.LIVE, false) }
        aspetta { app.navigazione.corrente == Pagina.LIVE && testoPresente("Notizie") }
        assertFalse(testoPresente("Sport"))
    }

    @Test
    fun inTvLeDueColonneSiPercorronoColTelecomandoEIl12OreValeNellArchivio() {
        entraE(Pagina.IMPOSTAZIONI)
        app.touch = false
        aspetta { ce("impostazioni-sezione-fuoco") }
        tasto(KeyEvent.KEYCODE_DPAD_DOWN)
        aspetta { ce("impostazioni-dettaglio-player") }
        tasto(KeyEvent.KEYCODE_DPAD_RIGHT)
        repeat(8) { if (!ce("imp-ora-fuoco")) tasto(KeyEvent.KEYCODE_DPAD_DOWN) }
        aspetta { ce("imp-ora-fuoco") }
        tasto(KeyEvent.KEYCODE_DPAD_CENTER)
        aspetta { ce("tendina") }
        // The open drop-down takes the keys, not the page under it.
        tasto(KeyEvent.KEYCODE_DPAD_DOWN)
        tasto(KeyEvent.KEYCODE_DPAD_CENTER)
        aspetta { app.archivio.formatoOra() == "12hrs" && !ce("tendina") }
        regola.runOnIdle { app.navigazione.vai(Pagina.ARCHIVIO, false) }
        aspetta { app.navigazione.corrente == Pagina.ARCHIVIO && testoPresente("Notizie 24") }
        // The chosen channel's programmes, with their times on the 12-hour clock.
        tasto(KeyEvent.KEYCODE_DPAD_CENTER)
        aspetta { testoPresente(" AM - ", true) || testoPresente(" PM - ", true) }
    }

    // A tall screen: the whole menu fits, with no scrolling before the tap.
    @Config(qualifiers = "w800dp-h1000dp")
    @Test
    fun ilMioAccountDalMenuDeiPuntiniMostraIDispositiviDellaLista() {
        entraE(Pagina.FILM)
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
