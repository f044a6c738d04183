package top.comunicazione.player.android

import android.view.KeyEvent
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertTrue
import org.junit.Test
import top.comunicazione.player.core.Pagina
import top.comunicazione.player.core.Titolo

/** La scheda moderna di una serie al telefono (J14, J15), con la lista "attivo" dei sostituti. */
class SchedaSerieTest : ProvaUi() {
    @Test
    fun alTelefonoLaPillolaRiprendiDellaSerieRiprendeDaDoveSiEra() {
        entra()
        primoProfilo("moderno")
        // Al telefono la scheda della serie si apre a pagina intera; la pillola dice Guarda ora.
        regola.runOnIdle { app.apriScheda(Titolo("301", "La Casa sul Porto", null, "21", null, true)) }
        aspetta { app.navigazione.corrente == Pagina.SCHEDA_SERIE && ce("scheda-pillola-guarda") && testoPresente("Guarda ora", true) }
        val riproduttore = { Riproduttore.vivi.firstOrNull() }
        regola.onNodeWithTag("scheda-pillola-guarda").performClick()
        aspetta { app.navigazione.corrente == Pagina.PLAYER }
        // Il player segna la ripresa ogni ~6 s (senza frecce, che farebbero passare l'app in TV).
        aspetta { app.riprese(true).any { it.itemId == "301" && it.resumeTime > 5L } }
        val da = app.riprese(true).first { it.itemId == "301" }.resumeTime * 1000
        aspetta { if (app.navigazione.corrente == Pagina.PLAYER) tasto(KeyEvent.KEYCODE_BACK); app.navigazione.corrente != Pagina.PLAYER }
        aspetta { app.navigazione.corrente == Pagina.SCHEDA_SERIE && ce("scheda-pillola-guarda") && testoPresente("Riprendi S1:E1", true) }
        regola.onNodeWithTag("scheda-pillola-guarda").performClick()
        aspetta { app.navigazione.corrente == Pagina.PLAYER && (riproduttore()?.posizione()?.second ?: 0L) > 0L }
        assertTrue(riproduttore()!!.posizione().toString(), riproduttore()!!.posizione().first >= da)
    }
}
