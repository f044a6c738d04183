package top.comunicazione.player.android

import android.net.Uri
import android.view.KeyEvent
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowContextImpl
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File
import top.comunicazione.player.core.Pagina
import top.comunicazione.player.core.Scaricato

/** I download: "Scarica" dalla scheda accoda il film, il lavoro di WorkManager che l'app accoda lo scarica, SCARICATI lo elenca, lo fa guardare dal file e lo cancella. */
@Config(qualifiers = "w960dp-h540dp-land")
class ScaricatiTest : ProvaUi() {
    /** Il WorkManager di prova al posto di quello vero: i lavori accodati girano quando il driver lo dice. */
    @Before fun lavoriDiProva() {
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
    }

    /** Fa girare i lavori che l'app ha accodato sotto [nome] e non ancora partiti. */
    private fun eseguiLavori(nome: String) {
        val wm = WorkManager.getInstance(app)
        aspetta { wm.getWorkInfosForUniqueWork(nome).get().any { !it.state.isFinished } }
        for (l in wm.getWorkInfosForUniqueWork(nome).get().filter { !it.state.isFinished })
            WorkManagerTestInitHelper.getTestDriver(app)!!.setAllConstraintsMet(l.id)
    }

    /** Entra con attivo/attivo123, crea il primo profilo nello stile moderno, poi in TV apre dalla home la scheda del titolo [id]. */
    private fun allaSchedaInTv(id: String) {
        entra()
        primoProfilo("moderno")
        regola.runOnIdle { app.touch = false }
        schedaDaTendenza(id)
    }

    /** Indietro col telecomando fino alla home. */
    private fun allaHome() = aspetta { app.navigazione.corrente == Pagina.DASHBOARD || run { tasto(KeyEvent.KEYCODE_BACK); lascia(500); false } }

    /** Un dispositivo con la scheda SD: Robolectric dà a getExternalFilesDirs la sola memoria principale, qui anche la scheda. */
    @Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
    class ConSchedaSd : ShadowContextImpl() {
        private val sd by lazy { File(ShadowEnvironment.addExternalDir("sd"), "files").also { it.mkdirs() } }
        @Implementation
        override fun getExternalFilesDirs(type: String?): Array<File> = super.getExternalFilesDirs(type) + sd
    }

    @Test @Config(shadows = [ConSchedaSd::class])
    fun laRegistrazioneSiSpostaSullaSchedaSdEDaLiSiGuarda() {
        val v = corsaFinaleScaricata()
        val sd = app.scarica.volumi()[1].cartella
        // Indietro fino alla home; dal menu laterale il profilo, fra i pulsanti dei profili le Impostazioni.
        allaHome()
        dalMenuLaterale(0, Pagina.PROFILI)
        aspetta { ce("profili-pulsante-1") }
        tasto(KeyEvent.KEYCODE_DPAD_DOWN)
        tasto(KeyEvent.KEYCODE_DPAD_RIGHT)
        tasto(KeyEvent.KEYCODE_DPAD_CENTER)
        // Giù fino a Dispositivo, destra su Registrazioni e OK; OK sulla Cartella apre il menu delle cartelle.
        aspetta { ce("impostazioni-dettaglio-dispositivo") || run { tasto(KeyEvent.KEYCODE_DPAD_DOWN); lascia(300); false } }
        tasto(KeyEvent.KEYCODE_DPAD_RIGHT)
        aspetta { ce("imp-download-fuoco") }
        tasto(KeyEvent.KEYCODE_DPAD_CENTER)
        aspetta { ce("imp-reg-cartella-fuoco") }
        tasto(KeyEvent.KEYCODE_DPAD_CENTER)
        // La scheda SD viene dopo la cartella in uso e le due pubbliche; la domanda, OK sul Sì.
        aspetta { testoPresente("Scheda SD, Cartella dell'app ·", true) }
        repeat(3) { tasto(KeyEvent.KEYCODE_DPAD_DOWN) }
        tasto(KeyEvent.KEYCODE_DPAD_CENTER)
        aspetta { testoPresente("Spostare la registrazione (", true) }
        tasto(KeyEvent.KEYCODE_DPAD_CENTER)
        aspetta { ShadowToast.getTextOfLatestToast() == "Registrazione spostata" }
        val file = File(sd, app.scarica.gestore.voci.single { it.cartella == sd }.file)
        assertTrue(file.path, file.isFile)
        assertFalse(File(v.cartella, v.file).exists())
        // Di nuovo in SCARICATI, OK guarda il film dalla scheda.
        allaHome()
        dalMenuLaterale(7, Pagina.SCARICATI)
        aspetta { testoPresente("Corsa Finale", true) }
        tasto(KeyEvent.KEYCODE_DPAD_CENTER)
        aspetta { app.navigazione.corrente == Pagina.PLAYER && Riproduttore.vivi.isNotEmpty() }
        assertEquals(Uri.fromFile(file).toString(), Riproduttore.vivi.first().url)
    }

    @Test
    fun inScaricatiOkGuardaIlFilmDalFileScaricato() {
        val v = corsaFinaleScaricata()
        val file = File(v.cartella, v.file)
        assertTrue(file.path, file.isFile)
        // La riga ha il fuoco: OK apre il player sul file, non sull'indirizzo del sostituto.
        tasto(KeyEvent.KEYCODE_DPAD_CENTER)
        aspetta { app.navigazione.corrente == Pagina.PLAYER && Riproduttore.vivi.isNotEmpty() }
        assertEquals(Uri.fromFile(file).toString(), Riproduttore.vivi.first().url)
    }

    @Test
    fun unDownloadSiFermaPerGuardareERiprendeDopoLaVisione() {
        val utente = (sostituti.Dati.pannello["utenti"] as List<MutableMap<String, Any?>>).first { it["username"] == "attivo" }
        val film = (sostituti.Dati.pannello["film"] as List<MutableMap<String, Any?>>).first { (it["stream_id"] as Number).toInt() == 203 }
        // Una visione alla volta, e il pannello manda il file piano: il download la occupa a lungo.
        val max = utente["max_connections"]
        utente["max_connections"] = 1
        film["lento"] = 200
        try {
            allaSchedaInTv("203")
            aspetta { ce("scheda-pillola-scarica") || ce("scheda-fuoco-pillola-scarica") }
            regola.onNodeWithTag("scheda-pillola-scarica", useUnmergedTree = true).performClick()
            // Con una visione sola l'app chiede prima di scaricare: Sì.
            aspetta { testoPresente("Scarico lo stesso?", true) }
            regola.onNodeWithText("Sì").performClick()
            eseguiLavori("scaricati")
            aspetta { app.scarica.gestore.voci.any { it.stato == "in_corso" } }
            // ◀ fino a "Guarda ora", OK: il download va in pausa e il film parte quando il pannello libera la connessione.
            aspetta { ce("scheda-fuoco-pillola-guarda") || run { tasto(KeyEvent.KEYCODE_DPAD_LEFT); lascia(300); false } }
            tasto(KeyEvent.KEYCODE_DPAD_CENTER)
            aspetta { testoPresente("Download in pausa", true) }
            assertEquals("guarda", app.scarica.gestore.voci.single().motivo)
            film.remove("lento")
            aspetta { (Riproduttore.vivi.firstOrNull()?.posizione()?.first ?: 0L) > 0L }
            // Lasciato il player, il download riprende e finisce.
            aspetta { if (app.navigazione.corrente == Pagina.PLAYER) tasto(KeyEvent.KEYCODE_BACK); app.navigazione.corrente != Pagina.PLAYER }
            eseguiLavori("scaricati")
            aspetta { app.scarica.gestore.voci.single().stato == "finito" }
        } finally {
            utente["max_connections"] = max
            film.remove("lento")
        }
    }

    @Test
    fun unaVoceSenzaPiuIlSuoFileSparisceAllaVisione() {
        val v = corsaFinaleScaricata()
        // Il file se ne va da sé (cancellato da fuori): OK non apre il player, avvisa e la voce rimasta orfana sparisce.
        assertTrue(File(v.cartella, v.file).delete())
        tasto(KeyEvent.KEYCODE_DPAD_CENTER)
        aspetta { ShadowToast.getTextOfLatestToast() == "Il file non c'è più: cancellalo e scaricalo di nuovo" }
        aspetta { ce("scaricati-vuota") }
        assertTrue(app.scarica.gestore.voci.isEmpty())
        assertEquals(Pagina.SCARICATI, app.navigazione.corrente)
    }

    @Test
    fun ilCestinoConfermatoToglieLaVoceEIlFile() {
        val v = corsaFinaleScaricata()
        val file = File(v.cartella, v.file)
        // Destra porta al cestino, OK chiede conferma; "No" lascia tutto com'è.
        tasto(KeyEvent.KEYCODE_DPAD_RIGHT)
        aspetta { ce("scaricato-cestino-fuoco") }
        tasto(KeyEvent.KEYCODE_DPAD_CENTER)
        aspetta { testoPresente("Cancellare il download di Corsa Finale?") }
        regola.onNodeWithText("No").performClick()
        aspetta { !testoPresente("Cancellare il download di Corsa Finale?") }
        assertTrue(file.isFile)
        tasto(KeyEvent.KEYCODE_DPAD_CENTER)
        aspetta { testoPresente("Cancellare il download di Corsa Finale?") }
        regola.onNodeWithText("Sì").performClick()
        aspetta { ce("scaricati-vuota") }
        assertTrue(app.scarica.gestore.voci.isEmpty())
        assertFalse(file.path, file.exists())
    }

    @Test
    fun unEpisodioScaricatoDallaSchedaStaInScaricati() {
        allaSchedaInTv("301")
        aspetta { app.navigazione.corrente == Pagina.SCHEDA_SERIE && testoPresente("Episodi") }
        // Destra fino alla pillola Episodi, giù al primo episodio, destra alla sua freccia del download; OK lo chiede.
        aspetta { ce("scheda-fuoco-pillola-episodi") || run { tasto(KeyEvent.KEYCODE_DPAD_RIGHT); lascia(300); false } }
        tasto(KeyEvent.KEYCODE_DPAD_DOWN)
        aspetta { ce("scheda-episodi") }
        tasto(KeyEvent.KEYCODE_DPAD_RIGHT)
        tasto(KeyEvent.KEYCODE_DPAD_CENTER)
        eseguiLavori("scaricati")
        aspetta { app.scarica.gestore.voci.any { it.episodio == "3011" && it.stato == "finito" } }
        // Chiesto già, la stessa freccia porta a SCARICATI, che elenca l'episodio col suo nome.
        tasto(KeyEvent.KEYCODE_DPAD_CENTER)
        aspetta { app.navigazione.corrente == Pagina.SCARICATI && ce("scaricati-lista") }
        aspetta { testoPresente("L'arrivo", true) }
        val v = app.scarica.gestore.voci.single()
        assertTrue(File(v.cartella, v.file).isFile)
    }

    @Test
    fun unDownloadFallitoSiRiprovaDaScaricati() = conDownloadInterrotto { film ->
        // Indietro alla home, SCARICATI dal menu laterale.
        tasto(KeyEvent.KEYCODE_BACK)
        dalMenuLaterale(7, Pagina.SCARICATI)
        aspetta { testoPresente("Interrotto: http 500", true) }
        // Tornato il file, OK sulla riga lo riprova: il lavoro riparte e lo scarica.
        film.remove("guasto")
        tasto(KeyEvent.KEYCODE_DPAD_CENTER)
        eseguiLavori("scaricati")
        aspetta { app.scarica.gestore.voci.single().stato == "finito" }
        aspetta { !ce("scaricato-riprova") && !testoPresente("Interrotto", true) }
    }

    /**
     * Il pannello risponde 500 per il file di Corsa Finale: "Scarica" sulla sua scheda in TV dà un
     * download interrotto; poi [dopo], col film dei dati. Il guasto si toglie comunque alla fine.
     */
    private fun conDownloadInterrotto(dopo: (MutableMap<String, Any?>) -> Unit) {
        val film = (sostituti.Dati.pannello["film"] as List<MutableMap<String, Any?>>).first { (it["stream_id"] as Number).toInt() == 203 }
        film["guasto"] = 500
        try {
            allaSchedaInTv("203")
            aspetta { ce("scheda-pillola-scarica") || ce("scheda-fuoco-pillola-scarica") }
            regola.onNodeWithTag("scheda-pillola-scarica", useUnmergedTree = true).performClick()
            eseguiLavori("scaricati")
            aspetta { app.scarica.gestore.voci.any { it.stato == "interrotto" } }
            dopo(film)
        } finally {
            film.remove("guasto")
        }
    }

    @Test
    fun conLaListaScadutaIlDownloadNonParte() {
        val utente = (sostituti.Dati.pannello["utenti"] as List<MutableMap<String, Any?>>).first { it["username"] == "attivo" }
        val giorni = utente["scade_giorni"]
        try {
            allaSchedaInTv("203")
            aspetta { ce("scheda-pillola-scarica") || ce("scheda-fuoco-pillola-scarica") }
            // La lista scade sul pannello; passati i 10 s in cui la lettura dei dati dell'utente vale ancora, "Scarica" la rilegge.
            utente["scade_giorni"] = -1
            lascia(10_500)
            regola.onNodeWithTag("scheda-pillola-scarica", useUnmergedTree = true).performClick()
            aspetta { ShadowToast.getTextOfLatestToast() == "La tua lista è scaduta: rivolgiti a chi te l'ha data" }
            assertTrue(app.scarica.gestore.voci.isEmpty())
        } finally {
            utente["scade_giorni"] = giorni
        }
    }

    @Test
    fun unDownloadFallitoSiRichiedeDallaScheda() = conDownloadInterrotto { film ->
        // Interrotto, la pillola dice di nuovo "Scarica": premuta, il download riparte e finisce.
        film.remove("guasto")
        aspetta { testoPresente("Scarica") }
        regola.onNodeWithTag(if (ce("scheda-fuoco-pillola-scarica")) "scheda-fuoco-pillola-scarica" else "scheda-pillola-scarica", useUnmergedTree = true).performClick()
        eseguiLavori("scaricati")
        aspetta { app.scarica.gestore.voci.single().stato == "finito" }
    }

    /**
     * Tolta al telefono la lista con cui si è scaricato Corsa Finale (l'avviso conta la sua registrazione),
     * voce e file spariscono dal dispositivo, e la pulizia degli orfani porta via anche un file che nessuna voce conosce.
     */
    @Test
    fun toltaLaListaSparisconoISuoiDownloadEGliOrfani() {
        val v = corsaFinaleScaricata()
        val file = File(v.cartella, v.file)
        val orfano = File(v.cartella, "film_999.mp4").apply { writeText("x") }
        allaHome()
        regola.runOnIdle { app.touch = true }
        // Dal profilo, le Impostazioni: Playlist, Disconnetti.
        tocca("home-barra-profilo")
        aspetta { ce("profili-pulsante-1") }
        tocca("profili-pulsante-1")
        aspetta { app.navigazione.corrente == Pagina.IMPOSTAZIONI && testoPresente("Playlist") }
        regola.onNodeWithText("Playlist").performClick()
        aspetta { testoPresente("Disconnetti") }
        regola.onAllNodesWithText("Disconnetti").onFirst().performClick()
        aspetta { testoPresente("Questa lista ha 1 registrazione", true) }
        regola.onNodeWithTag("popup-si").performClick()
        aspetta { app.scarica.gestore.voci.isEmpty() && !orfano.exists() }
        assertFalse(file.path, file.exists())
    }

    /** Scarica Corsa Finale dalla scheda moderna in TV e va in SCARICATI con la pillola "Scaricato"; dà la voce finita. */
    private fun corsaFinaleScaricata(): Scaricato {
        allaSchedaInTv("203")
        aspetta { ce("scheda-pillola-scarica") || ce("scheda-fuoco-pillola-scarica") }
        regola.onNodeWithTag("scheda-pillola-scarica", useUnmergedTree = true).performClick()
        eseguiLavori("scaricati")
        try {
            aspetta { app.scarica.gestore.voci.any { it.titoloId == "203" && it.stato == "finito" } }
        } catch (e: IllegalStateException) {
            throw AssertionError("voci " + app.scarica.gestore.voci + " lavori " + WorkManager.getInstance(app).getWorkInfosForUniqueWork("scaricati").get(), e)
        }
        // La pillola dice ora "Scaricato" e porta a SCARICATI, che elenca il film.
        aspetta { testoPresente("Scaricato") }
        // Premuta, la pillola ha il fuoco (e il suo tag).
        regola.onNodeWithTag(if (ce("scheda-fuoco-pillola-scarica")) "scheda-fuoco-pillola-scarica" else "scheda-pillola-scarica", useUnmergedTree = true).performClick()
        aspetta { app.navigazione.corrente == Pagina.SCARICATI && ce("scaricati-lista") }
        aspetta { testoPresente("Corsa Finale", true) }
        return app.scarica.gestore.voci.single()
    }
}
