package top.comunicazione.player.android

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.view.KeyEvent
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import top.comunicazione.player.core.Pagina

/** Il player (J16) con la lista "attivo" dei sostituti, su uno schermo orizzontale come FilmTest. */
@Config(qualifiers = "w960dp-h540dp-land")
class PlayerTest : ProvaUi() {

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
        aspetta { testoPresente("Film Azione") }
        regola.onNodeWithText("Film Azione").performClick()
        val corsa = hasContentDescription("Corsa Finale")
        aspetta { regola.onAllNodes(corsa).fetchSemanticsNodes().isNotEmpty() }
        regola.onAllNodes(corsa)[0].performClick()
        aspetta { app.navigazione.corrente == Pagina.SCHEDA_FILM && testoPresente("Play") }
        assertTrue(app.sceltaPlayerEsterno().toString(), app.sceltaPlayerEsterno().esterno)
        regola.onNodeWithText("Play").performClick()
        lascia(500)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(ShadowToast.getTextOfLatestToast(), Intent.ACTION_VIEW, intent?.action)
        assertEquals(esterna.packageName, intent.`package`)
        assertTrue(intent.dataString, intent.dataString!!.endsWith("/movie/attivo/attivo123/203.mp4"))
        assertNotEquals(Pagina.PLAYER, app.navigazione.corrente)
    }
}
