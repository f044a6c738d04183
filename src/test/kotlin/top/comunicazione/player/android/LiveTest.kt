package top.comunicazione.player.android

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import top.comunicazione.player.core.Pagina

/** La TV in diretta e l'archivio aperti dal router, con la lista "attivo" dei sostituti. */
// A landscape phone: on the 320dp default the channel row is so narrow that the heart's touch
// target covers its middle, and a tap on the row lands on the heart.
@Config(qualifiers = "w800dp-h360dp")
class LiveTest : ProvaUi() {
    /** Entra con attivo/attivo123, crea il primo profilo nello stile tradizionale e tocca la tessera di [pagina] sulla dashboard. */
    private fun entraE(pagina: Pagina) {
        entra()
        primoProfilo("tradizionale")
        dallaDashboard(if (pagina == Pagina.ARCHIVIO) "Archivio TV" else "TV in diretta", pagina)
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

    /** Il riproduttore aperto dalla pagina. */
    private fun riproduttore() = Riproduttore.vivi.single { it.app === app }

    /** Tocca la riga del canale [id] e aspetta che il suo flusso sia letto dal pannello o rifiutato. */
    private fun guarda(id: String) {
        regola.onAllNodes(SemanticsMatcher.expectValue(IdCella, id)).onFirst().performClick()
        aspetta {
            val r = Riproduttore.vivi.singleOrNull { it.app === app }
            r != null && r.url.endsWith("/$id.m3u8") && (r.stato.messaggio != null || (r.player != null && r.tappe.manifestMs >= 0))
        }
    }

    @Test
    fun loZappingAvantiEIndietroSuUnaListaDaDueConnessioniNonVieneRifiutato() {
        entraE(Pagina.LIVE)
        aspetta { testoPresente("Notizie 24") }
        guarda("101")
        guarda("102")
        // Guardato 102 oltre i 10 s della lettura tenuta, il pannello conta ancora 101 e 102 (2 su
        // 2): sono i flussi dell'app stessa.
        lascia(11_000)
        guarda("101")
        assertNull(riproduttore().stato.messaggio)
        assertTrue(riproduttore().player != null)
    }

    @Test
    fun unProgrammaDellArchivioSiGuardaColSuoIndirizzoTimeshift() {
        entraE(Pagina.ARCHIVIO)
        aspetta { testoPresente("Notizie 24") }
        regola.onNodeWithText("Notizie 24").performClick()
        aspetta { testoPresente("Telegiornale", parte = true) }
        regola.onAllNodes(hasText("Telegiornale", substring = true)).onFirst().performClick()
        aspetta { testoPresente("Play") }
        regola.onNodeWithText("Play").performClick()
        aspetta { app.navigazione.corrente == Pagina.PLAYER && Riproduttore.vivi.any { it.app === app && it.player != null } }
        val url = riproduttore().url
        assertTrue(url, Regex("/timeshift/attivo/attivo123/\\d+/\\d{4}-\\d\\d-\\d\\d:\\d\\d-\\d\\d/101\\.(ts|m3u8)$").containsMatchIn(url))
    }

    @Test
    fun loSchermoInteroClassicoMostraIlProgrammaDopo() {
        entraE(Pagina.LIVE)
        aspetta { testoPresente("Notizie 24") }
        guarda("101")
        regola.onNodeWithTag("live-anteprima").performClick()
        aspetta { app.liveSchermoIntero }
        // Un tocco sul video mostra l'OSD, con ora e dopo dalla guida dell'app.
        regola.onNodeWithTag("pagina-live").performClick()
        aspetta { testoPresente("Dopo: ", parte = true) }
    }

    @Test
    fun unaDirettaSuDueCanaliFaScegliereIlCanaleInGuardaloSu() {
        entra()
        primoProfilo("moderno")
        // Varietà Sera (107) e Varietà Due (108) danno lo stesso programma alla stessa ora: una tessera in "In diretta adesso".
        scorri(hasTestTag("home-contenuto")) { sulloSchermo("home-riga-diretta") }
        scorri(hasTestTag("home-riga-diretta"), { swipeLeft() }) { ce("diretta-titolo-107") }
        assertEquals(0, quanti("diretta-titolo-108"))
        regola.onNode(hasTestTag("home-titolo") and hasAnyDescendant(hasTestTag("diretta-titolo-107")), useUnmergedTree = true)
            .performSemanticsAction(SemanticsActions.OnClick)
        aspetta { ce("guardalo-su") }
        aspetta { ce("guardalo-canale-Varietà Sera") && ce("guardalo-canale-Varietà Due") }
        regola.onNodeWithTag("guardalo-voce-108").performClick()
        aspetta { app.navigazione.corrente == Pagina.LIVE && app.canaleInVisione == "108" }
    }
}
