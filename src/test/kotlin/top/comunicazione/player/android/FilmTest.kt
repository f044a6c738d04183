package top.comunicazione.player.android

import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.Config
import top.comunicazione.player.core.GestioneProfili
import top.comunicazione.player.core.Pagina
import top.comunicazione.player.core.Profili
import top.comunicazione.player.core.Titolo

/**
 * I film (J13) e la scheda del film (J15) con la lista "attivo" dei sostituti, su uno schermo
 * orizzontale: la colonna delle categorie è larga 420 e la griglia ha bisogno del resto.
 */
@Config(qualifiers = "w960dp-h540dp-land")
class FilmTest : ProvaUi() {
    /** Entra con attivo/attivo123 (nello stile moderno in TV se [moderno]) e apre [pagina] come farebbe il menu. */
    private fun entraE(pagina: Pagina, moderno: Boolean = false) {
        entra()
        if (moderno) {
            // Come HomeTest: il primo profilo salvato come fa la pagina (se lo chiede), poi lo stile moderno in TV.
            aspetta { app.navigazione.corrente in setOf(Pagina.PROFILO, Pagina.PIN_PROFILO, Pagina.DASHBOARD) }
            val lista = app.archivio.selezionata()!!
            app.touch = false
            app.scope.launch {
                if (app.navigazione.corrente == Pagina.PROFILO)
                    app.salvaProfilo(lista, GestioneProfili.richiesta("crea", app.modificaProfilo!!.bozza!!.copy(nome = "Io")))
                app.archivio.aggiorna(lista.playlistName) { it.copy(extra = it.extra + ("stileModerno" to true)) }
                app.ricalcolaStile()
                app.navigazione.vai(pagina, false)
            }
            aspetta { Profili.elenco(app.archivio.selezionata()!!.extra).isNotEmpty() && app.stileModerno.acceso && app.navigazione.corrente == pagina }
        }
        regola.runOnIdle { app.navigazione.vai(pagina, false) }
        aspetta { app.navigazione.corrente == pagina }
    }

    @Test
    fun iFilmMostranoCategorieETitoliEIlToccoApreLaScheda() {
        entraE(Pagina.FILM)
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
        entraE(Pagina.FILM, moderno = true)
        // La scheda di 203 aperta come fa la pagina dei film.
        regola.runOnIdle { app.apriScheda(Titolo("203", "Corsa Finale", null, "11", "mp4", false)) }
        aspetta { app.navigazione.corrente == Pagina.SCHEDA_FILM && ce("scheda-moderno") }
        aspetta { testoPresente("Un pilota ha una notte per vincere l'ultima corsa.") }
        // La pillola Guarda, a fuoco all'apertura.
        regola.onNodeWithTag("scheda-fuoco-pillola-guarda", useUnmergedTree = true).assertExists()
        regola.onNodeWithText("Guarda ora", useUnmergedTree = true).assertExists()
    }
}
