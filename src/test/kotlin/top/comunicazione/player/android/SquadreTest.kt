package top.comunicazione.player.android

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import android.view.KeyEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import top.comunicazione.player.core.Pagina

/** Campionati e squadre: dalla riga delle squadre della home ai campionati, e da lì alla pagina di una squadra. */
class SquadreTest : ProvaUi() {
    @Test
    fun inTvOkSuUnaSquadraDellaHomeLaApreSopraLaHome() {
        entra()
        primoProfilo("moderno")
        regola.runOnIdle { app.touch = false }
        aspetta { app.squadre.squadre.isNotEmpty() && quanti("home-riga-") > 0 }
        // Giù fino alla riga delle squadre, dove una squadra ha il fuoco: OK la apre sopra la home, che resta sotto.
        aspetta { ce("campionati-fuoco") || run { tasto(KeyEvent.KEYCODE_DPAD_DOWN); lascia(500); false } }
        tasto(KeyEvent.KEYCODE_DPAD_CENTER)
        aspetta { app.squadraSopra.aperta(Pagina.DASHBOARD) && (ce("squadra-logo") || ce("squadra-vuota") || ce("squadra-partita-titolo")) }
        assertEquals(Pagina.DASHBOARD, app.navigazione.corrente)
        // Indietro chiude la squadra e torna alla home.
        tasto(KeyEvent.KEYCODE_BACK)
        aspetta { !app.squadraSopra.aperta(Pagina.DASHBOARD) }
        assertEquals(Pagina.DASHBOARD, app.navigazione.corrente)
    }

    @Test
    fun unaSquadraSceltaNeiCampionatiApreLaSuaPagina() {
        entra()
        primoProfilo("moderno")
        aspetta { app.squadre.squadre.isNotEmpty() && app.squadre.campionati != null }
        // La riga delle squadre, sotto il carosello: si scorre la home, poi la riga fino a "Tutte le squadre".
        scorri(hasTestTag("home-contenuto")) { sulloSchermo("home-riga-squadre") }
        scorri(hasTestTag("home-riga-squadre"), { swipeLeft() }) { ce("squadre-tutte") }
        // The capsule bar lies over the screen's foot, where the row may stand: the tile's own click.
        regola.onNodeWithTag("squadre-tutte").performSemanticsAction(SemanticsActions.OnClick)
        aspetta { app.navigazione.corrente == Pagina.CAMPIONATI }
        aspetta { regola.onAllNodes(hasContentDescription("Milano Rossa")).fetchSemanticsNodes().isNotEmpty() }
        regola.onAllNodes(hasContentDescription("Milano Rossa")).onFirst().performClick()
        aspetta { app.navigazione.corrente == Pagina.SQUADRA }
        aspetta { testoPresente("Milano Rossa", true) }
        // Prossimamente, in ordine d'inizio: la partita di coppa fra le prime, col nome del canale (non il suo id) e l'ora.
        aspetta { testoPresente("Prossimamente") }
        aspetta { testoPresente("Milano Rossa - Torino Verde") }
        assertTrue(testoPresente("Coppa · Sport Due · ", true))
        // In diretta c'è quando la diretta ha in onda una partita della squadra (chiave "partita:casa|ospite").
        aspetta { app.diretta.risposta != null }
        val inOnda = app.diretta.risposta!!.voci.any { it.chiave?.startsWith("partita:") == true && "Milano Rossa" in it.chiave!! }
        aspetta { testoPresente("In diretta") == inOnda }
    }
}
