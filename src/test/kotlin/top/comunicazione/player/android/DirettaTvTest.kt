package top.comunicazione.player.android

import android.view.KeyEvent
import androidx.compose.ui.test.SemanticsMatcher
import androidx.media3.common.Player
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import top.comunicazione.player.core.Pagina

/**
 * La diretta a schermo intero in TV, col telecomando: il riaggancio di un flusso caduto, il
 * rifiuto di una lista scaduta, le proporzioni dall'OSD. Lista "attivo" dei sostituti.
 */
@Config(qualifiers = "w960dp-h540dp-land")
class DirettaTvTest : ProvaUi() {
    @Suppress("UNCHECKED_CAST")
    private fun voce(elenco: String, campo: String, valore: String) =
        (sostituti.Dati.pannello[elenco] as List<MutableMap<String, Any?>>).first { it[campo].toString() == valore }

    /** Entra e crea il profilo, poi in TV apre Notizie 24 a schermo intero ([daLiveTv]). */
    private fun notizie24(prima: () -> Unit = {}): Riproduttore {
        entra()
        primoProfilo("tradizionale")
        regola.runOnIdle { app.touch = false }
        return daLiveTv(prima)
    }

    /** Dalla dashboard: OK su Live TV, ▶ ai canali, OK su Notizie 24 (anteprima), OK a schermo intero. */
    private fun daLiveTv(prima: () -> Unit = {}): Riproduttore {
        aspetta { ce("dash-fuoco-tessera-0") }
        tasto(KeyEvent.KEYCODE_DPAD_CENTER)
        aspetta { app.navigazione.corrente == Pagina.LIVE && testoPresente("Notizie 24") }
        prima()
        tasto(KeyEvent.KEYCODE_DPAD_RIGHT)
        tasto(KeyEvent.KEYCODE_DPAD_CENTER)
        aspetta { Riproduttore.vivi.any { it.app === app && it.url.endsWith("/101.m3u8") } }
        tasto(KeyEvent.KEYCODE_DPAD_CENTER)
        aspetta { app.liveSchermoIntero }
        return Riproduttore.vivi.single { it.app === app }
    }

    @Test
    fun unaDirettaCadutaSiRiagganciaDaSolaQuandoIlFlussoTorna() {
        val r = notizie24()
        aspetta { r.player?.playbackState == Player.STATE_READY }
        val primo = r.player
        val canale = voce("canali", "stream_id", "101")
        canale["caduto"] = true
        try {
            // Il pannello risponde 503 al canale: finito il buffer l'errore arriva e il riaggancio lo
            // prende come motivo. (I flussi dei sostituti, solo audio, non danno mai un primo fotogramma: anche
            // quel controllo, dopo 30 s, può riagganciare prima.)
            aspetta { r.riaggancio.ultimoMotivo.startsWith("errore") }
        } finally {
            canale.remove("caduto")
        }
        // Tornata la sorgente, un tentativo la riprende con un player nuovo, senza tasti.
        aspetta { r.player?.playbackState == Player.STATE_READY && r.posizione().second > 0 }
        assertTrue(r.riaggancio.tentativi >= 1)
        assertNotSame(primo, r.player)
        assertNull(r.stato.messaggio)
        assertTrue(r.url, r.url.endsWith("/101.m3u8"))
    }

    @Test
    fun unaListaScadutaRifiutaIlCanaleColSuoMessaggio() {
        val utente = voce("utenti", "username", "attivo")
        val giorni = utente["scade_giorni"]
        try {
            // Mentre l'app è aperta la scadenza della lista passa.
            val r = notizie24 { utente["scade_giorni"] = -1 }
            aspetta { testoPresente("La tua lista è scaduta: rivolgiti a chi te l'ha data") }
            assertNull(r.player)
            assertEquals(0, r.riaggancio.tentativi)
        } finally {
            utente["scade_giorni"] = giorni
        }
    }

    @Test
    fun leProporzioniGiranoDallOsdColTelecomando() {
        val r = notizie24()
        // Il primo tasto mostra l'OSD col fuoco su Play; ▲ va a Indietro, ▶ a Proporzioni.
        tasto(KeyEvent.KEYCODE_DPAD_UP)
        tasto(KeyEvent.KEYCODE_DPAD_UP)
        tasto(KeyEvent.KEYCODE_DPAD_RIGHT)
        // Ogni OK passa al modo dopo e l'OSD ne scrive il nome; dopo 21:9 si torna ad Adatta.
        for ((nome, modo, scala) in listOf(Triple("Riempi", 1, 1f), Triple("Zoom", 2, 1f), Triple("4:3", 0, 4f / 3f),
            Triple("21:9", 0, 1.3125f), Triple("Adatta", 0, 1f))) {
            tasto(KeyEvent.KEYCODE_DPAD_CENTER)
            aspetta { testoPresente(nome) }
            assertEquals(nome, modo, r.view.resizeMode)
            assertEquals(nome, scala, r.view.scala, 0.001f)
        }
        // La scelta vale per la sessione: uscito dalla Live, il canale riaperto parte da Riempi.
        tasto(KeyEvent.KEYCODE_DPAD_CENTER)
        aspetta { testoPresente("Riempi") }
        aspetta { if (app.navigazione.corrente == Pagina.LIVE) tasto(KeyEvent.KEYCODE_BACK); app.navigazione.corrente == Pagina.DASHBOARD }
        val nuovo = daLiveTv()
        assertNotSame(r, nuovo)
        aspetta { nuovo.player != null }
        assertEquals(1, nuovo.view.resizeMode)
    }

    @Test
    fun laCronologiaDeiCanaliTieneOgniCanaleUnaVoltaLUltimoInCima() {
        notizie24()
        val inCima = { app.extraLista("channelHistory").firstOrNull()?.get("stream_id") }
        aspetta { inCima() == "101" }
        // Lo zapping passa a Canale Informa e torna a Notizie 24.
        tasto(KeyEvent.KEYCODE_CHANNEL_UP)
        aspetta { inCima() == "102" }
        tasto(KeyEvent.KEYCODE_CHANNEL_DOWN)
        aspetta { inCima() == "101" }
        // Riaperta la Live, si apre la cronologia: ogni canale una volta, l'ultimo visto in cima.
        aspetta { if (app.navigazione.corrente == Pagina.LIVE) tasto(KeyEvent.KEYCODE_BACK); app.navigazione.corrente == Pagina.DASHBOARD }
        tasto(KeyEvent.KEYCODE_DPAD_CENTER)
        aspetta { app.navigazione.corrente == Pagina.LIVE && ce("canale-fuoco") }
        val canali = regola.onAllNodes(SemanticsMatcher.keyIsDefined(IdCella)).fetchSemanticsNodes().map { it.config[IdCella] }
        assertEquals(listOf("101", "102"), canali)
    }

    @Test
    fun laGuidaModernaScendeSullAnteprimaEIndietroLaRiporta() {
        entra()
        primoProfilo("moderno")
        regola.runOnIdle { app.touch = false }
        dalMenuLaterale(3, Pagina.LIVE)
        // Notizie 24, a fuoco, parte da solo in anteprima sotto la guida.
        aspetta { ce("guida-titolo") && Riproduttore.vivi.any { it.app === app && it.player != null } }
        // Dopo 5 s d'anteprima la guida scende e il canale va a schermo intero.
        aspetta(10_000) { app.liveSchermoIntero }
        // Indietro riporta la guida, coi suoi testi e il fuoco.
        tasto(KeyEvent.KEYCODE_BACK)
        aspetta(5_000) { !app.liveSchermoIntero && ce("guida-titolo") && testoPresente("Notizie 24", true) }
    }
}
