package top.comunicazione.player.android

import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.Config
import top.comunicazione.player.core.Pagina

/** La TV in diretta (J11) e l'archivio (J12) aperti dal router, con la lista "attivo" dei sostituti. */
// A landscape phone: on the 320dp default the channel row is so narrow that the heart's touch
// target covers its middle, and a tap on the row lands on the heart.
@Config(qualifiers = "w800dp-h360dp")
class LiveTest : ProvaUi() {
    /** Entra con attivo/attivo123 e apre [pagina] come farebbe il menu. */
    private fun entraE(pagina: Pagina) {
        entra()
        regola.runOnIdle { app.navigazione.vai(pagina, false) }
        aspetta { app.navigazione.corrente == pagina }
    }

    @Test
    fun laLiveMostraCategorieECanaliDelPannelloEIlToccoApreLAnteprima() {
        entraE(Pagina.LIVE)
        aspetta { testoPresente("Notizie 24") }
        regola.onNodeWithText("Live TV").assertExists()
        regola.onNodeWithText("Sport").assertExists()
        regola.onNodeWithText("Canale Informa").assertExists()
        regola.onNodeWithText("Notizie 24").performClick()
        // The preview column shows the channel under its picture.
        aspetta { ce("live-anteprima-nome") }
        regola.onNodeWithTag("live-anteprima-nome").assertTextEquals("Notizie 24")
        assertEquals("101", app.canaleInVisione)
    }

    @Test
    fun lArchivioMostraICanaliConLeRegistrazioni() {
        entraE(Pagina.ARCHIVIO)
        aspetta { testoPresente("Notizie 24") }
        regola.onNodeWithText("Archivio TV").assertExists()
        // Canale Informa has no catch-up (tv_archive 0).
        assertEquals(false, testoPresente("Canale Informa"))
    }
}
