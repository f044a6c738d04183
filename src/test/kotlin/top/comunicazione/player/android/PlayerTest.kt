package top.comunicazione.player.android

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.media.MediaFormat
import android.view.KeyEvent
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.media3.common.C
import androidx.media3.common.MimeTypes
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList
import org.robolectric.shadows.ShadowToast
import top.comunicazione.player.core.Pagina

/** Il player con la lista "attivo" dei sostituti, su uno schermo orizzontale come FilmTest. */
@Config(qualifiers = "w960dp-h540dp-land")
class PlayerTest : ProvaUi() {
    private val corsa = hasContentDescription("Corsa Finale")
    private val trama = "Un pilota ha una notte per vincere l'ultima corsa."

    /** Da FILM: la categoria Film Azione, poi la scheda di Corsa Finale col suo Play. */
    private fun allaSchedaDiCorsaFinale() {
        aspetta { testoPresente("Film Azione") }
        regola.onNodeWithText("Film Azione").performClick()
        aspetta { regola.onAllNodes(corsa).fetchSemanticsNodes().isNotEmpty() }
        regola.onAllNodes(corsa)[0].performClick()
        aspetta { app.navigazione.corrente == Pagina.SCHEDA_FILM && testoPresente("Play") }
    }

    @Test
    fun colPlayerEsternoSceltoIlFilmVaAllAppEsterna() {
        // Un'app che apre i video, scelta come player esterno nelle impostazioni.
        val esterna = ComponentName("org.esempio.video", "org.esempio.video.Vedi")
        val pm = shadowOf(app.packageManager)
        pm.addActivityIfNotPresent(esterna)
        pm.addIntentFilterForActivity(esterna, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("http"); addDataScheme("https"); addDataType("video/*")
        })
        entra()
        primoProfilo("tradizionale")
        // Impostazioni (dal menu dei puntini) → Player: la tendina offre l'app esterna.
        tocca("puntini")
        aspetta { testoPresente("Impostazioni") }
        regola.onNodeWithText("Impostazioni").performClick()
        tocca("impostazioni-sezione-player")
        tocca("imp-player")
        aspetta { ce("tendina") && testoPresente(esterna.className) }
        regola.onNodeWithText(esterna.className).performClick()
        aspetta { testoPresente("Esterno: " + esterna.className) }
        tasto(KeyEvent.KEYCODE_BACK)
        tocca("dash-tessera-1")
        allaSchedaDiCorsaFinale()
        assertTrue(app.sceltaPlayerEsterno().toString(), app.sceltaPlayerEsterno().esterno)
        regola.onNodeWithText("Play").performClick()
        lascia(500)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(ShadowToast.getTextOfLatestToast(), Intent.ACTION_VIEW, intent?.action)
        assertEquals(esterna.packageName, intent.`package`)
        assertTrue(intent.dataString, intent.dataString!!.endsWith("/movie/attivo/attivo123/203.mp4"))
        assertNotEquals(Pagina.PLAYER, app.navigazione.corrente)
    }

    @Test
    fun unFilmLasciatoAMetaOffreRiprendiDaDoveSiEra() {
        entra()
        primoProfilo("tradizionale")
        dallaDashboard("Film", Pagina.FILM)
        allaSchedaDiCorsaFinale()
        regola.onNodeWithText("Play").performClick()
        aspetta { app.navigazione.corrente == Pagina.PLAYER }
        val riproduttore = { Riproduttore.vivi.firstOrNull() }
        aspetta { (riproduttore()?.posizione()?.second ?: 0L) > 0L }
        // Trenta volte ▶ col telecomando: 300 s avanti in un film di 10 minuti.
        repeat(30) { tasto(KeyEvent.KEYCODE_DPAD_RIGHT) }
        aspetta { riproduttore()!!.posizione().first >= 300_000L }
        // Indietro chiude l'OSD, poi lascia il player.
        aspetta { if (app.navigazione.corrente == Pagina.PLAYER) tasto(KeyEvent.KEYCODE_BACK); app.navigazione.corrente != Pagina.PLAYER }
        aspetta { app.navigazione.corrente == Pagina.SCHEDA_FILM && testoPresente("Riprendi") }
        // Il film sta anche in "Continua a guardare" dei film, e da lì la scheda offre ancora Riprendi.
        tasto(KeyEvent.KEYCODE_BACK)
        aspetta { app.navigazione.corrente == Pagina.FILM && testoPresente("Continua a guardare") }
        regola.onNodeWithText("Continua a guardare").performClick()
        val inContinua = corsa and hasAnyAncestor(hasTestTag("vod-griglia"))
        aspetta { regola.onAllNodes(inContinua).fetchSemanticsNodes().size == 1 }
        regola.onNode(inContinua).performClick()
        aspetta { app.navigazione.corrente == Pagina.SCHEDA_FILM && testoPresente("Riprendi") }
        regola.onNodeWithText("Riprendi").performClick()
        aspetta { app.navigazione.corrente == Pagina.PLAYER }
        aspetta { (riproduttore()?.posizione()?.second ?: 0L) > 0L }
        assertTrue(riproduttore()!!.posizione().toString(), riproduttore()!!.posizione().first >= 300_000L)
        // Cinque volte ▶ finché il player segna i 350 s, altre cinque e fuori col tocco su Indietro dell'OSD, che
        // segna i 400 quando la scheda si è già aperta coi 350: Riprendi della scheda riparte dai 400.
        repeat(5) { tasto(KeyEvent.KEYCODE_DPAD_RIGHT) }
        aspetta { app.riprese(false).any { it.itemId == "203" && it.resumeTime >= 350 } }
        repeat(5) { tasto(KeyEvent.KEYCODE_DPAD_RIGHT) }
        aspetta { riproduttore()!!.posizione().first >= 400_000L }
        aspetta { if (!testoPresente("Indietro")) regola.onAllNodes(isRoot()).onFirst().performClick(); testoPresente("Indietro") }
        regola.onNodeWithText("Indietro").performClick()
        // La trama arriva col caricamento della scheda, che si ridisegna con la posizione se il salvataggio (in secondo piano) è già scritto.
        aspetta { app.navigazione.corrente == Pagina.SCHEDA_FILM && testoPresente("Riprendi") && testoPresente(trama) && app.riprese(false).any { it.itemId == "203" && it.resumeTime >= 400 } }
        regola.onNodeWithText("Riprendi").performClick()
        aspetta { app.navigazione.corrente == Pagina.PLAYER && (riproduttore()?.posizione()?.second ?: 0L) > 0L }
        assertTrue(riproduttore()!!.posizione().toString(), riproduttore()!!.posizione().first >= 400_000L)
        // In TV, cinque volte ◀ a circa 350 s e fuori allo stesso modo: OK su Riprendi riparte da lì, non dai 400.
        regola.runOnIdle { app.touch = false }
        repeat(5) { tasto(KeyEvent.KEYCODE_DPAD_LEFT) }
        aspetta { riproduttore()!!.posizione().first < 380_000L }
        aspetta { if (!testoPresente("Indietro")) regola.onAllNodes(isRoot()).onFirst().performClick(); testoPresente("Indietro") }
        regola.onNodeWithText("Indietro").performClick()
        aspetta { app.navigazione.corrente == Pagina.SCHEDA_FILM && testoPresente("Riprendi") && app.riprese(false).any { it.itemId == "203" && it.resumeTime < 400 } }
        // Ogni tasto ridisegna la scheda: → e ← tornano su Riprendi, che ora ha la posizione salvata.
        tasto(KeyEvent.KEYCODE_DPAD_RIGHT)
        tasto(KeyEvent.KEYCODE_DPAD_LEFT)
        tasto(KeyEvent.KEYCODE_DPAD_CENTER)
        aspetta { app.navigazione.corrente == Pagina.PLAYER && (riproduttore()?.posizione()?.second ?: 0L) > 0L }
        assertTrue(riproduttore()!!.posizione().toString(), riproduttore()!!.posizione().first in 300_000L until 400_000L)
    }

    @Test
    fun laSchedaDellaSerieRiprendeLEpisodioEDopoLaFineOffreIlSuccessivo() {
        entra()
        primoProfilo("tradizionale")
        dallaDashboard("Serie", Pagina.SERIE)
        aspetta { testoPresente("Serie Drammatiche") }
        regola.onNodeWithText("Serie Drammatiche").performClick()
        val casa = hasContentDescription("La Casa sul Porto")
        aspetta { regola.onAllNodes(casa).fetchSemanticsNodes().isNotEmpty() }
        regola.onAllNodes(casa)[0].performClick()
        aspetta { app.navigazione.corrente == Pagina.SCHEDA_SERIE && testoPresente("Play S1:E1") }
        val riproduttore = { Riproduttore.vivi.firstOrNull() }
        // Guarda S1:E1 fino a metà (30 volte ▶, 300 s di 600) e lo lascia: la scheda offre di riprenderlo.
        regola.onNodeWithText("Play S1:E1").performClick()
        aspetta { app.navigazione.corrente == Pagina.PLAYER && (riproduttore()?.posizione()?.second ?: 0L) > 0L }
        repeat(30) { tasto(KeyEvent.KEYCODE_DPAD_RIGHT) }
        aspetta { riproduttore()!!.posizione().first >= 300_000L }
        aspetta { if (app.navigazione.corrente == Pagina.PLAYER) tasto(KeyEvent.KEYCODE_BACK); app.navigazione.corrente != Pagina.PLAYER }
        aspetta { app.navigazione.corrente == Pagina.SCHEDA_SERIE && testoPresente("Riprendi S1:E1") }
        regola.onNodeWithText("Riprendi S1:E1").performClick()
        aspetta { app.navigazione.corrente == Pagina.PLAYER && (riproduttore()?.posizione()?.second ?: 0L) > 0L }
        assertTrue(riproduttore()!!.posizione().toString(), riproduttore()!!.posizione().first >= 300_000L)
        // Poi fin quasi alla fine (negli ultimi 3 minuti conta come visto): la scheda offre S1:E2.
        repeat(15) { tasto(KeyEvent.KEYCODE_DPAD_RIGHT) }
        aspetta { riproduttore()!!.posizione().first >= 450_000L }
        aspetta { if (app.navigazione.corrente == Pagina.PLAYER) tasto(KeyEvent.KEYCODE_BACK); app.navigazione.corrente != Pagina.PLAYER }
        aspetta { app.navigazione.corrente == Pagina.SCHEDA_SERIE && testoPresente("Play S1:E2") }
        // La pillola della stagione: Stagione 2 mostra i suoi due episodi e Play guarda il primo.
        regola.onNodeWithText("Stagione 1 · 2 stagioni").performClick()
        aspetta { ce("tendina") && testoPresente("Stagione 2 (2 episodi)") }
        regola.onNodeWithText("Stagione 2 (2 episodi)").performClick()
        aspetta { testoPresente("Episodi (2) · Stagione 2") && testoPresente("Il ritorno", true) && testoPresente("Play S2:E1") }
        regola.onNodeWithText("Play S2:E1").performClick()
        aspetta { app.navigazione.corrente == Pagina.PLAYER }
        assertEquals("3021", app.playerAperto?.richiesta?.episodio?.id)
    }

    @Test
    fun inTvLaSchedaModernaDellaSerieRiprendeLEpisodioEDopoLaFineOffreIlSuccessivo() {
        // Serie dal menu laterale; OK sul titolo del carosello apre la sua scheda, con la pillola Guarda a fuoco.
        okSulCaroselloDi(5, Pagina.SERIE)
        aspetta { app.navigazione.corrente == Pagina.SCHEDA_SERIE && ce("scheda-fuoco-pillola-guarda") && testoPresente("Guarda ora", true) }
        assertEquals("301", app.schedaAperta?.titolo?.id)
        val riproduttore = { Riproduttore.vivi.firstOrNull() }
        tasto(KeyEvent.KEYCODE_DPAD_CENTER)
        aspetta { app.navigazione.corrente == Pagina.PLAYER && (riproduttore()?.posizione()?.second ?: 0L) > 0L }
        assertEquals("3011", app.playerAperto?.richiesta?.episodio?.id)
        repeat(30) { tasto(KeyEvent.KEYCODE_DPAD_RIGHT) }
        aspetta { riproduttore()!!.posizione().first >= 300_000L }
        aspetta { if (app.navigazione.corrente == Pagina.PLAYER) tasto(KeyEvent.KEYCODE_BACK); app.navigazione.corrente != Pagina.PLAYER }
        aspetta { app.navigazione.corrente == Pagina.SCHEDA_SERIE && testoPresente("Riprendi S1:E1", true) }
        tasto(KeyEvent.KEYCODE_DPAD_CENTER)
        aspetta { app.navigazione.corrente == Pagina.PLAYER && (riproduttore()?.posizione()?.second ?: 0L) > 0L }
        assertTrue(riproduttore()!!.posizione().toString(), riproduttore()!!.posizione().first >= 300_000L)
        repeat(15) { tasto(KeyEvent.KEYCODE_DPAD_RIGHT) }
        aspetta { riproduttore()!!.posizione().first >= 450_000L }
        aspetta { if (app.navigazione.corrente == Pagina.PLAYER) tasto(KeyEvent.KEYCODE_BACK); app.navigazione.corrente != Pagina.PLAYER }
        aspetta { app.navigazione.corrente == Pagina.SCHEDA_SERIE && testoPresente("Guarda S1:E2", true) }
    }

    /**
     * Robolectric has no audio decoder (a device has): a chosen MP3 track would stop the player with
     * "Questo video non si può riprodurre". This one hands the bytes on as they are, as Media3's own
     * Robolectric tests do; the player looks its decoders up again before and after the test.
     */
    private fun decoderMp3() {
        MediaCodecUtil.clearDecoderInfoCache()
        val formato = MediaFormat().apply { setString(MediaFormat.KEY_MIME, MimeTypes.AUDIO_MPEG) }
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("prova.mp3").setCapabilities(
            MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(formato).build()).build())
        ShadowMediaCodec.addDecoder("prova.mp3", ShadowMediaCodec.CodecConfig(8192, 8192) { dentro, fuori -> fuori.put(dentro) })
    }

    @After fun senzaDecoder() = MediaCodecUtil.clearDecoderInfoCache()

    @Test
    fun ilMenuDelleTracceOffreDueAudioEISottotitoliEScegliereLiAccendeNelPlayer() {
        decoderMp3()
        entra()
        primoProfilo("tradizionale")
        tocca("dash-tessera-1")
        allaSchedaDiCorsaFinale()
        regola.onNodeWithText("Play").performClick()
        aspetta { app.navigazione.corrente == Pagina.PLAYER }
        val r = { Riproduttore.vivi.single { it.app === app } }
        // Il film dei sostituti ha l'audio in italiano e in inglese e i sottotitoli in italiano.
        aspetta { r().stato.tracceAudio.size == 2 && r().stato.tracceSottotitoli.size == 1 }
        fun osd(pulsante: String) {
            aspetta { if (!testoPresente(pulsante)) regola.onAllNodes(isRoot()).onFirst().performClick(); testoPresente(pulsante) }
            regola.onNodeWithText(pulsante).performClick()
            aspetta { ce("tendina") }
        }
        fun scelto(tipo: Int, lingua: String) = r().player!!.currentTracks.groups.any {
            it.type == tipo && it.isSelected && it.getTrackFormat(0).language == lingua
        }
        osd("Audio")
        aspetta { testoPresente("it · MP3") && testoPresente("en · MP3") }
        regola.onNodeWithText("en · MP3").performClick()
        aspetta { scelto(C.TRACK_TYPE_AUDIO, "en") && !scelto(C.TRACK_TYPE_AUDIO, "it") }
        assertFalse(scelto(C.TRACK_TYPE_TEXT, "it"))
        osd("Sottotitoli")
        aspetta { testoPresente("Disattivati") && testoPresente("it") }
        regola.onNodeWithText("it").performClick()
        aspetta { scelto(C.TRACK_TYPE_TEXT, "it") && r().stato.testoSottotitoli == "Sottotitolo di prova" }
        // La lingua dei sottotitoli resta al profilo: il film riaperto li riaccende da sé.
        aspetta { if (app.navigazione.corrente == Pagina.PLAYER) tasto(KeyEvent.KEYCODE_BACK); app.navigazione.corrente == Pagina.SCHEDA_FILM }
        aspetta { testoPresente("Play") }
        regola.onNodeWithText("Play").performClick()
        aspetta { app.navigazione.corrente == Pagina.PLAYER && Riproduttore.vivi.singleOrNull { it.app === app }?.player != null }
        aspetta { scelto(C.TRACK_TYPE_TEXT, "it") }
    }
}
