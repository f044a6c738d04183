package top.comunicazione.player.android

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.Config
import top.comunicazione.player.core.Pagina

/**
 * I film e la scheda del film con la lista "attivo" dei sostituti, su uno schermo
 * orizzontale: la colonna delle categorie è larga 420 e la griglia ha bisogno del resto.
 */
@Config(qualifiers = "w960dp-h540dp-land")
class FilmTest : ProvaUi() {
    /** Entra con attivo/attivo123, crea il primo profilo nello stile tradizionale e tocca Film sulla dashboard. */
    private fun aiFilm() {
        entra()
        primoProfilo("tradizionale")
        aspetta { testoPresente("Film") }
        regola.onNodeWithText("Film").performClick()
        aspetta { app.navigazione.corrente == Pagina.FILM }
    }

    @Test
    fun iFilmMostranoCategorieETitoliEIlToccoApreLaScheda() {
        aiFilm()
        aspetta { testoPresente("Film Azione") }
        regola.onNodeWithText("Film Commedia").assertExists()
        regola.onNodeWithText("Film Azione").performClick()
        // The cards carry the title as their content description.
        val corsa = hasContentDescription("Corsa Finale")
        aspetta { regola.onAllNodes(corsa).fetchSemanticsNodes().isNotEmpty() }
        regola.onAllNodes(corsa)[0].performClick()
        aspetta { app.navigazione.corrente == Pagina.SCHEDA_FILM }
        assertEquals("203", app.schedaAperta?.titolo?.id)
        // The sheet shows the panel's get_vod_info: title, director and plot.
        aspetta { testoPresente("Un pilota ha una notte per vincere l'ultima corsa.") }
        regola.onNodeWithTag("intestazione-titolo").assertTextEquals("Corsa Finale")
        regola.onNodeWithText("Sara Gialli").assertExists()
    }

    @Test
    fun inTvLaSchedaModernaMostraLaTramaEGuarda() {
        // OK sul titolo del carosello (La Montagna Silenziosa) apre la sua scheda, non sposta il carosello.
        okSulCaroselloDi(4, Pagina.FILM)
        aspetta { app.navigazione.corrente == Pagina.SCHEDA_FILM && ce("scheda-moderno") }
        aspetta { testoPresente("Un anno sulle Alpi.") }
        // La pillola Guarda, a fuoco all'apertura.
        regola.onNodeWithTag("scheda-fuoco-pillola-guarda", useUnmergedTree = true).assertExists()
        regola.onNodeWithText("Guarda ora", useUnmergedTree = true).assertExists()
    }

    /** I titoli a schermo nella griglia, da sinistra a destra e dall'alto in basso. */
    private fun griglia(): List<String> = regola.onAllNodes(hasAnyAncestor(hasTestTag("vod-griglia")) and SemanticsMatcher.keyIsDefined(SemanticsProperties.ContentDescription))
        .fetchSemanticsNodes().sortedWith(compareBy({ it.boundsInRoot.top }, { it.boundsInRoot.left }))
        .map { it.config[SemanticsProperties.ContentDescription].first() }

    /** Apre il menu dei puntini e tocca la voce [voce], scorrendo il menu fin dove si vede. */
    private fun dalMenu(voce: String) {
        regola.onNodeWithTag("puntini").performClick()
        aspetta { testoPresente(voce) }
        scorri(hasScrollAction() and hasAnyDescendant(hasText(voce))) { regola.onNodeWithText(voce).fetchSemanticsNode().boundsInRoot.height > 0f }
        regola.onNodeWithText(voce).performClick()
    }

    @Test
    fun ilMenuPuntiniCambiaLOrdineDeiTitoli() {
        aiFilm()
        aspetta { testoPresente("Film Azione") }
        regola.onNodeWithText("Film Azione").performClick()
        aspetta { regola.onAllNodes(hasContentDescription("Corsa Finale")).fetchSemanticsNodes().isNotEmpty() }
        dalMenu("Ordina: Predefinito")
        aspetta { griglia() == listOf("Corsa Finale", "Il Viaggio Lungo", "Ombre sul Lago") }
        // L'ordine scelto resta nella lista per la prossima volta.
        aspetta { app.archivio.selezionata()!!.extra["ordinamentoFilm"] == "az" }
        dalMenu("Ordina: A - Z")
        aspetta { griglia() == listOf("Ombre sul Lago", "Il Viaggio Lungo", "Corsa Finale") }
    }

    @Test
    fun laSchedaDiUnFilmConIdTmdbMostraIlCastDiTmdb() {
        aiFilm()
        aspetta { testoPresente("Film Azione") }
        regola.onNodeWithText("Film Azione").performClick()
        val ombre = hasContentDescription("Ombre sul Lago")
        aspetta { regola.onAllNodes(ombre).fetchSemanticsNodes().isNotEmpty() }
        regola.onAllNodes(ombre)[0].performClick()
        aspetta { app.navigazione.corrente == Pagina.SCHEDA_FILM }
        // La chiave TMDB della config firmata e tmdb_id 1006: i crediti del sostituto di TMDB, con la foto.
        aspetta { regola.onAllNodes(hasContentDescription("Luca Bianchi")).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun unaCategoriaCheNonSiECaricataSiRiprovaColTasto() {
        // Il pannello fallisce una volta la lista di Film Azione, la prima categoria, che la pagina apre da sé.
        sostituti.Dati.pannello["guasto_categoria"] = "11"
        aiFilm()
        aspetta { testoPresente("Questa categoria non si è caricata: riprova più tardi") }
        tocca("vod-riprova")
        aspetta { griglia().contains("Corsa Finale") }
    }
}
