package top.comunicazione.player.android

import android.view.KeyEvent
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import top.comunicazione.player.core.Pagina

/** La sezione per adulti: le categorie lette dalla home accendono la voce XXX, che chiede il PIN. */
class XxxTest : ProvaUi() {
    /** Entra con attivo/attivo123, crea il primo profilo nello stile moderno (PIN 2468 per i soli XXX), poi la home in TV. */
    private fun allaHomeModerna() {
        entra()
        primoProfilo("moderno")
        regola.runOnIdle { app.touch = false }
    }

    /** Aspetta la voce XXX nel menu; se non arriva dice che cosa sapeva l'app. */
    private fun aspettaLaVoceXxx() {
        try {
            aspetta { ce("menu-voce-xxx") }
        } catch (e: IllegalStateException) {
            throw AssertionError("voci " + quanti("menu-voce-") + " profilo " + app.filtro().profilo + " nota " + MenuLaterale.xxxNota +
                " sapute " + app.sapute + " stile " + app.stileModerno.acceso + " touch " + app.touch, e)
        }
    }

    /** Il PIN toccato sul tastierino; in TV il tasto a fuoco ha il suo tag. */
    private fun digita(pin: String) = pin.forEach {
        regola.onNodeWithTag(if (ce("pin-fuoco-tasto-$it")) "pin-fuoco-tasto-$it" else "pin-tasto-$it").performClick()
        passo()
    }

    @Test
    fun leCategorieAccendonoLaVoceXxxCheChiedeIlPinERifiutaQuelloSbagliato() {
        allaHomeModerna()
        aspettaLaVoceXxx()
        // La home ha ricordato le categorie di ogni sezione e le adulte fra queste.
        assertEquals(setOf("movies", "series", "live"), app.sapute.sezioni)
        assertEquals(setOf("19"), app.sapute.adulte["movies"])
        assertEquals(setOf("9"), app.sapute.adulte["live"])
        aspetta { app.chiedePinXxx() }
        regola.onNodeWithTag("menu-voce-xxx", useUnmergedTree = true).performClick()
        aspetta { app.navigazione.corrente == Pagina.XXX && ce("pin-tasto-2") }
        digita("0000")
        aspetta { testoPresente("PIN errato: riprova") }
        assertEquals(false, ce("xxx-linguette"))
        digita("2468")
        aspetta { ce("xxx-linguette") }
        // La linguetta Live mostra i canali della categoria per adulti, la linguetta Film i suoi film.
        aspetta { testoPresente("Notte Rossa", true) }
        regola.onNodeWithTag("xxx-linguetta-film", useUnmergedTree = true).performClick()
        aspetta { testoPresente("Film per adulti di prova", true) }
    }

    @Test
    fun laRicercaColTelecomandoTrovaSoloIlCanaleEIlFilmPerAdultiEIlFilmScelto() {
        allaHomeModerna()
        aspettaLaVoceXxx()
        aspetta { app.chiedePinXxx() }
        regola.onNodeWithTag("menu-voce-xxx", useUnmergedTree = true).performClick()
        aspetta { ce("pin-tasto-2") }
        digita("2468")
        // La pagina ricorda scheda e tastiera da una visita all'altra: si parte dalla linguetta Live.
        aspetta { ce("xxx-linguetta-live") }
        regola.onNodeWithTag("xxx-linguetta-live", useUnmergedTree = true).performClick()
        aspetta { testoPresente("Notte Rossa", true) }
        // Destra due volte: dalla linguetta Live al campo di ricerca; OK apre la tastiera, sulla «a» il secondo OK la scrive.
        tasto(KeyEvent.KEYCODE_DPAD_RIGHT)
        tasto(KeyEvent.KEYCODE_DPAD_RIGHT)
        aspetta { ce("xxx-fuoco-ricerca") }
        tasto(KeyEvent.KEYCODE_DPAD_CENTER)
        aspetta { ce("tasto-fuoco-") }
        repeat(6) { tasto(KeyEvent.KEYCODE_DPAD_UP) }
        tasto(KeyEvent.KEYCODE_DPAD_DOWN)
        aspetta { ce("tasto-fuoco-a") }
        tasto(KeyEvent.KEYCODE_DPAD_CENTER)
        // Fra i canali e i film con una «a» solo quelli per adulti.
        aspetta { testoPresente("Canali live") && testoPresente("Film per adulti di prova") }
        assertEquals(2, quanti("xxx-risultato"))
        assertFalse(testoPresente("Canale Informa") || testoPresente("Corsa Finale"))
        // In fondo alla tastiera si scende ai risultati: il secondo è il film, che OK apre nel player.
        repeat(6) { tasto(KeyEvent.KEYCODE_DPAD_DOWN) }
        aspetta { ce("xxx-fuoco-risultato") }
        tasto(KeyEvent.KEYCODE_DPAD_DOWN)
        tasto(KeyEvent.KEYCODE_DPAD_CENTER)
        aspetta { app.navigazione.corrente == Pagina.PLAYER && Riproduttore.vivi.isNotEmpty() }
        assertTrue(Riproduttore.vivi.first().url, Riproduttore.vivi.first().url.endsWith("/219.mp4"))
        // Tornati alla pagina, la ricerca vuota lo propone fra i più cercati.
        tasto(KeyEvent.KEYCODE_BACK)
        aspetta { app.navigazione.corrente == Pagina.XXX && ce("xxx-linguette") }
        tasto(KeyEvent.KEYCODE_DPAD_RIGHT)
        aspetta { ce("xxx-fuoco-ricerca") }
        tasto(KeyEvent.KEYCODE_DPAD_CENTER)
        aspetta { testoPresente("I più cercati") && testoPresente("Film per adulti di prova") }
    }
}
