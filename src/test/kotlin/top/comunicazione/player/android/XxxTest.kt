package top.comunicazione.player.android

import android.view.KeyEvent
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Test
import top.comunicazione.player.core.Pagina

/** La sezione per adulti (J19): le categorie lette dalla home accendono la voce XXX, che chiede il PIN. */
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
    fun inTvLaRicercaXxxSiScriveConLaTastiera() {
        allaHomeModerna()
        aspettaLaVoceXxx()
        aspetta { app.chiedePinXxx() }
        regola.onNodeWithTag("menu-voce-xxx", useUnmergedTree = true).performClick()
        aspetta { app.navigazione.corrente == Pagina.XXX && ce("pin-tasto-2") }
        digita("2468")
        aspetta { ce("xxx-linguette") && ce("xxx-campo-ricerca") }
        // Il campo apre la tastiera; dalla "a": giù giù destra alla "n", OK, destra alla "o", OK.
        regola.onNodeWithTag("xxx-campo-ricerca", useUnmergedTree = true).performClick()
        aspetta { ce("home-tastiera") }
        listOf(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER,
            KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER).forEach { tasto(it) }
        aspetta { testoPresente("no") }
        // Fra i risultati, il canale per adulti.
        aspetta { regola.onAllNodes(hasText("Notte Rossa", substring = true) and hasAnyAncestor(hasTestTag("xxx-risultati"))).fetchSemanticsNodes().isNotEmpty() }
    }
}
