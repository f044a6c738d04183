package top.comunicazione.player.android

import android.view.KeyEvent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasStateDescription
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.swipeLeft
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import top.comunicazione.player.core.Pagina

/** La home dopo l'accesso coi sostituti: la moderna in TV e al tocco, la dashboard classica. */
class HomeTest : ProvaUi() {
    private fun testo(tag: String) = regola.onAllNodesWithTag(tag, useUnmergedTree = true).fetchSemanticsNodes().firstOrNull()
        ?.config?.getOrNull(SemanticsProperties.Text)?.joinToString()

    /** Gli id dei titoli nella griglia, in ordine. */
    private fun titoli() = regola.onAllNodesWithTag("home-titolo", useUnmergedTree = true).fetchSemanticsNodes()
        .map { it.config[SemanticsProperties.StateDescription] }

    /** Entra con attivo/attivo123, crea il primo profilo nello stile [moderno] o tradizionale e va alla home in TV o al [tocco]. */
    private fun allaHome(moderno: Boolean, tocco: Boolean) {
        entra()
        primoProfilo(if (moderno) "moderno" else "tradizionale")
        regola.runOnIdle { app.touch = tocco }
    }

    /** Scorre la home finché una tessera [m] sta a metà schermo, lontana dalle barre in alto e in basso, e la tocca. */
    private fun tessera(m: SemanticsMatcher) {
        val fondo = regola.onAllNodes(isRoot()).onFirst().fetchSemanticsNode().size.height
        val aMeta = { regola.onAllNodes(m).fetchSemanticsNodes().firstOrNull { it.boundsInRoot.center.y in fondo * 0.3f..fondo * 0.7f } }
        scorri(hasScrollAction()) { aMeta() != null }
        val id = aMeta()!!.id
        regola.onNode(m and SemanticsMatcher("nodo $id") { it.id == id }).performClick()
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
        // Giù fino alla prima riga di titoli (le dirette e le squadre vengono prima).
        // Sulla tessera a fuoco le pillole Guarda e Scheda; su porta alla Scheda, OK la apre a pagina intera.
        aspetta { ce("tessera-pillole") || run { tasto(KeyEvent.KEYCODE_DPAD_DOWN); lascia(500); false } }
        tasto(KeyEvent.KEYCODE_DPAD_UP)
        tasto(KeyEvent.KEYCODE_DPAD_CENTER)
        aspetta { app.navigazione.corrente in setOf(Pagina.SCHEDA_FILM, Pagina.SCHEDA_SERIE) && ce("scheda-moderno") }
        assertEquals(false, app.schedaSopra.aperta(Pagina.DASHBOARD))
    }

    @Test
    fun alToccoUnaTesseraApreLaSchedaDelTelefono() {
        allaHome(moderno = true, tocco = true)
        aspetta { ce("home-titolo") }
        tessera(hasTestTag("home-titolo") and SemanticsMatcher.keyIsDefined(SemanticsProperties.StateDescription))
        aspetta { app.navigazione.corrente in setOf(Pagina.SCHEDA_FILM, Pagina.SCHEDA_SERIE) && ce("scheda-pillola-guarda") }
        regola.onNodeWithTag("scheda-trama", useUnmergedTree = true).assertExists()
    }

    @Test
    fun vediTuttoDiUnaRigaArrivaAllaSecondaPagina() {
        // Pagine di 4 voci, perché la riga "Di tendenza" (11 titoli) ne abbia più d'una.
        sostituti.Dati.backend["per_pagina_massimo"] = 4
        // La pagina 2 fallisce due letture di fila (ognuna prova i due domini di serie): la griglia la
        // richiede finché non arriva.
        sostituti.Dati.backend["guasti_pagina"] = 4
        try {
            allaHome(moderno = true, tocco = true)
            aspetta { ce("home-titolo") }
            scorri(hasScrollAction()) { sulloSchermo("home-riga-r-tendenza") }
            scorri(hasTestTag("home-riga-r-tendenza"), { swipeLeft() }) { ce("home-tutto") }
            regola.onAllNodesWithTag("home-tutto").onFirst().performClick()
            aspetta { app.navigazione.corrente == Pagina.VISUALIZZA_TUTTO && testo("tutto-numero") == "11 titoli" }
            // La griglia mostra la sua fine: arriva la pagina 2, dopo le 4 voci della prima, nell'ordine della pillola (per anno).
            aspetta { quanti("home-titolo") > 4 }
            assertEquals(0L, sostituti.Dati.backend["guasti_pagina"])
            assertEquals(listOf("208", "304", "205", "203", "303"), titoli().take(5))
            // Dalla A alla Z: la prima pagina e la seconda vengono in quell'ordine, e la pillola lo dice.
            regola.onNodeWithTag("tutto-ordine").performClick()
            aspetta { testoPresente("Dalla A alla Z") }
            regola.onNodeWithText("Dalla A alla Z").performClick()
            aspetta { titoli().size > 4 && titoli()[0] == "203" }
            assertEquals(listOf("203", "205", "201", "301", "207"), titoli().take(5))
            regola.onNode(hasTestTag("tutto-ordine") and hasText("Dalla A alla Z")).assertExists()
        } finally {
            sostituti.Dati.backend["per_pagina_massimo"] = 50
            sostituti.Dati.backend.remove("guasti_pagina")
        }
    }

    @Test
    fun unFilmVistoUnPoSiRitrovaInContinuaAGuardare() {
        allaHome(moderno = true, tocco = true)
        // La tessera del film 203.
        val corsa = hasTestTag("home-titolo") and hasStateDescription("203")
        aspetta { ce("home-riga-") }
        assertEquals(0, quanti("home-riga-continua"))
        tessera(corsa)
        tocca("scheda-pillola-guarda")
        aspetta { app.navigazione.corrente == Pagina.PLAYER }
        // Il player segna la ripresa ogni ~6 s.
        aspetta { app.riprese(false).any { it.itemId == "203" } }
        aspetta { if (app.navigazione.corrente == Pagina.PLAYER) tasto(KeyEvent.KEYCODE_BACK); app.navigazione.corrente != Pagina.PLAYER }
        aspetta { ce("scheda-pillola-guarda") && testoPresente("Riprendi") }
        tasto(KeyEvent.KEYCODE_BACK)
        aspetta { app.navigazione.corrente == Pagina.DASHBOARD && ce("home-riga-continua") }
        scorri(hasScrollAction()) { sulloSchermo("home-riga-continua") }
        assertTrue(testoPresente("Continua a guardare"))
        assertEquals(1, regola.onAllNodes(corsa and hasAnyAncestor(hasTestTag("home-riga-continua"))).fetchSemanticsNodes().size)
    }

    @Test
    fun inTvIlPannelloEpisodiMostraITitoliEIlFuocoSulTitoloOSullaFreccia() {
        allaHome(moderno = true, tocco = false)
        // Da "Di tendenza" La Casa sul Porto: destra fino alla pillola Episodi, giù al primo episodio.
        schedaDaTendenza("301")
        aspetta { ce("scheda-fuoco-pillola-episodi") || run { tasto(KeyEvent.KEYCODE_DPAD_RIGHT); lascia(300); false } }
        tasto(KeyEvent.KEYCODE_DPAD_DOWN)
        aspetta { ce("scheda-fuoco-titolo-episodio") }
        regola.onAllNodesWithTag("scheda-fuoco-titolo-episodio").onFirst().assertTextEquals("1. La Casa sul Porto - S1E1 - L'arrivo")
        assertTrue(testoPresente("2. La Casa sul Porto - S1E2 - La tempesta"))
        // ▶ porta il fuoco alla freccia del download, ◀ lo riporta al titolo.
        tasto(KeyEvent.KEYCODE_DPAD_RIGHT)
        aspetta { ce("scheda-fuoco-freccia-episodio") && !ce("scheda-fuoco-titolo-episodio") }
        tasto(KeyEvent.KEYCODE_DPAD_LEFT)
        aspetta { ce("scheda-fuoco-titolo-episodio") && !ce("scheda-fuoco-freccia-episodio") }
    }

    /** L'id del titolo a fuoco sulla home in TV. */
    @Test
    fun inTvLaSchedaDiUnTitoloInDueCopieFaSceglierLaQualitaEApreICorrelati() {
        allaHome(moderno = true, tocco = false)
        // Da "Di tendenza" Il Viaggio Lungo: 201, con la copia 4K 202.
        schedaDaTendenza("201")
        aspetta { ce("scheda-fuoco-pillola-guarda") }
        aspetta { testoPresente("Regia: Marco Neri") }
        // Guarda chiede quale copia: 4K (202) prima di HD (201); OK sulla prima la riproduce.
        tasto(KeyEvent.KEYCODE_DPAD_CENTER)
        aspetta { ce("scheda-qualita") }
        assertTrue(testoPresente("4K") && testoPresente("HD"))
        tasto(KeyEvent.KEYCODE_DPAD_CENTER)
        aspetta { app.navigazione.corrente == Pagina.PLAYER }
        assertEquals("202", app.playerAperto?.richiesta?.titolo?.id)
        aspetta { if (app.navigazione.corrente == Pagina.PLAYER) tasto(KeyEvent.KEYCODE_BACK); app.navigazione.corrente != Pagina.PLAYER }
        // "Potrebbe piacerti anche", l'ultima pillola, mostra i correlati; OK sul secondo ne apre la scheda.
        aspetta { ce("scheda-fuoco-pillola-guarda") }
        repeat(5) { tasto(KeyEvent.KEYCODE_DPAD_RIGHT) }
        aspetta { ce("scheda-pannello-correlati") && testoPresente("Corsa Finale") && testoPresente("La Montagna Silenziosa") }
        tasto(KeyEvent.KEYCODE_DPAD_DOWN)
        tasto(KeyEvent.KEYCODE_DPAD_RIGHT)
        tasto(KeyEvent.KEYCODE_DPAD_CENTER)
        aspetta { testoPresente("Un pilota ha una notte per vincere l'ultima corsa.") }
        assertEquals("203", app.schedaAperta?.titolo?.id)
    }

    @Test
    fun alToccoLaSchedaDiUnTitoloInDueCopieFaScegliereLaQualitaEApreICorrelati() {
        allaHome(moderno = true, tocco = true)
        aspetta { ce("home-titolo") }
        scorri(hasScrollAction()) { sulloSchermo("home-riga-r-tendenza") }
        tessera(hasTestTag("home-titolo") and hasStateDescription("201") and hasAnyAncestor(hasTestTag("home-riga-r-tendenza")))
        aspetta { app.navigazione.corrente == Pagina.SCHEDA_FILM && ce("scheda-pillola-guarda") }
        // Guarda chiede quale copia; HD è la 201.
        tocca("scheda-pillola-guarda")
        aspetta { ce("scheda-qualita") }
        regola.onNodeWithTag("scheda-qualita-voce:1", useUnmergedTree = true).performClick()
        aspetta { app.navigazione.corrente == Pagina.PLAYER }
        assertEquals("201", app.playerAperto?.richiesta?.titolo?.id)
        aspetta { if (app.navigazione.corrente == Pagina.PLAYER) tasto(KeyEvent.KEYCODE_BACK); app.navigazione.corrente != Pagina.PLAYER }
        // Il primo correlato, La Montagna Silenziosa, apre la sua scheda.
        aspetta { ce("scheda-correlato") }
        regola.onAllNodesWithTag("scheda-correlato").onFirst().performClick()
        aspetta { testoPresente("Un anno sulle Alpi.") }
        assertEquals("207", app.schedaAperta?.titolo?.id)
    }
}
