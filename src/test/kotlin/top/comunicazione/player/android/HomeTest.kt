package top.comunicazione.player.android

import android.view.KeyEvent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.swipeLeft
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import top.comunicazione.player.core.Pagina

/** La home (J10) dopo l'accesso coi sostituti: la moderna in TV e al tocco, la dashboard classica. */
class HomeTest : ProvaUi() {
    private fun testo(tag: String) = regola.onAllNodesWithTag(tag, useUnmergedTree = true).fetchSemanticsNodes().firstOrNull()
        ?.config?.getOrNull(SemanticsProperties.Text)?.joinToString()

    /** Entra con attivo/attivo123, crea il primo profilo nello stile [moderno] o tradizionale e va alla home in TV o al [tocco]. */
    private fun allaHome(moderno: Boolean, tocco: Boolean) {
        entra()
        primoProfilo(if (moderno) "moderno" else "tradizionale")
        regola.runOnIdle { app.touch = tocco }
    }

    @Test
    fun inTvLaHomeModernaHaIlMenuLateraleELeRighe() {
        allaHome(moderno = true, tocco = false)
        aspetta { quanti("home-riga-") > 0 }
        regola.onNodeWithTag("moderno").assertExists()
        assertEquals(1, quanti("menu-laterale"))
        regola.onNodeWithTag("menu-voce-home", useUnmergedTree = true).assertExists()
    }

    @Test
    fun inTvIlFondaleSegueIlFuoco() {
        allaHome(moderno = true, tocco = false)
        aspetta { quanti("home-fondale-titolo") > 0 }
        val primo = testo("home-fondale-titolo")
        tasto(KeyEvent.KEYCODE_DPAD_RIGHT)
        aspetta { testo("home-fondale-titolo") != primo }
        assertNotEquals(primo, testo("home-fondale-titolo"))
    }

    @Test
    fun alToccoCapsulaEBarraAltaConLeSezioni() {
        allaHome(moderno = true, tocco = true)
        aspetta { quanti("home-barra") > 0 }
        for (voce in listOf("home", "dirette", "cerca", "profilo")) regola.onNodeWithTag("home-barra-$voce", useUnmergedTree = true).assertExists()
        regola.onNodeWithTag("barra-alta").assertExists()
        // La pillola Film della barra in alto apre la sezione Film, ancora nello stile moderno.
        regola.onNodeWithTag("home-sezione-1", useUnmergedTree = true).performClick()
        aspetta { app.navigazione.corrente == Pagina.FILM }
        regola.onNodeWithTag("moderno").assertExists()
    }

    @Test
    fun laDashboardClassicaMostraLeTessereEApreLaSezione() {
        allaHome(moderno = false, tocco = true)
        aspetta { testoPresente("TV in diretta") }
        for (t in listOf("TV in diretta", "Film", "Serie", "Archivio TV")) regola.onNodeWithText(t).assertExists()
        regola.onNodeWithText("Film").performClick()
        aspetta { app.navigazione.corrente == Pagina.FILM }
    }

    @Test
    fun inTvOkSullaPillolaSchedaApreLaSchedaModerna() {
        allaHome(moderno = true, tocco = false)
        aspetta { quanti("home-riga-") > 0 }
        tasto(KeyEvent.KEYCODE_DPAD_DOWN)
        // Sulla tessera a fuoco le pillole Guarda e Scheda; su porta alla Scheda, OK la apre a pagina intera.
        aspetta { ce("tessera-pillole") }
        tasto(KeyEvent.KEYCODE_DPAD_UP)
        tasto(KeyEvent.KEYCODE_DPAD_CENTER)
        aspetta { app.navigazione.corrente in setOf(Pagina.SCHEDA_FILM, Pagina.SCHEDA_SERIE) && ce("scheda-moderno") }
        assertEquals(false, app.schedaSopra.aperta(Pagina.DASHBOARD))
    }

    @Test
    fun alToccoUnaTesseraApreLaSchedaDelTelefono() {
        allaHome(moderno = true, tocco = true)
        aspetta { ce("home-titolo") }
        scorri(hasScrollAction()) { sulloSchermo("home-titolo") }
        regola.onAllNodesWithTag("home-titolo").onFirst().performClick()
        aspetta { app.navigazione.corrente in setOf(Pagina.SCHEDA_FILM, Pagina.SCHEDA_SERIE) && ce("scheda-pillola-guarda") }
        regola.onNodeWithTag("scheda-trama", useUnmergedTree = true).assertExists()
    }

    @Test
    fun vediTuttoDiUnaRigaArrivaAllaSecondaPagina() {
        // Pagine di 4 voci, perché la riga "Di tendenza" (11 titoli) ne abbia più d'una.
        sostituti.Dati.backend["per_pagina_massimo"] = 4
        try {
            allaHome(moderno = true, tocco = true)
            aspetta { ce("home-titolo") }
            scorri(hasScrollAction()) { sulloSchermo("home-riga-r-tendenza") }
            scorri(hasTestTag("home-riga-r-tendenza"), { swipeLeft() }) { ce("home-tutto") }
            regola.onAllNodesWithTag("home-tutto").onFirst().performClick()
            aspetta { app.navigazione.corrente == Pagina.VISUALIZZA_TUTTO && testo("tutto-numero") == "11 titoli" }
            // La griglia mostra la sua fine: arriva la pagina 2, dopo le 4 voci della prima.
            aspetta { quanti("home-titolo") > 4 }
        } finally {
            sostituti.Dati.backend["per_pagina_massimo"] = 50
        }
    }
}
