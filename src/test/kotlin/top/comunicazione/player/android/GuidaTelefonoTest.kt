package top.comunicazione.player.android

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import org.junit.Test
import org.robolectric.annotation.Config
import top.comunicazione.player.core.Pagina

/** La guida delle dirette su un telefono in verticale, toccata come farebbe l'utente. */
@Config(qualifiers = "w360dp-h760dp")
class GuidaTelefonoTest : ProvaUi() {
    @Test
    fun laGuidaDelTelefonoMostraCanaliEProgrammiEIlToccoGuardaIlCanale() {
        entra()
        primoProfilo("moderno")
        tocca("home-barra-dirette")
        aspetta { app.navigazione.corrente == Pagina.LIVE && ce("guida-lista") }
        // Le righe danno il programma in onda e il successivo (dalla guida dei sostituti, che dipende dall'ora).
        aspetta { testoPresente("Dopo: ", true) }
        // La categoria Sport dalla riga in alto: la lista ci salta.
        regola.onNodeWithTag("guida-categoria-2").performClick()
        aspetta { ce("guida-separatore-2") }
        // Un tocco su Sport Due lo guarda nell'anteprima, un secondo a schermo intero.
        regola.onAllNodes(hasContentDescription("Sport Due")).onFirst().performClick()
        aspetta { Riproduttore.vivi.any { it.app === app && it.url.endsWith("/104.m3u8") && it.player != null } }
        aspetta { testoPresente("Sport Due · ", true) }
        regola.onAllNodes(hasContentDescription("Sport Due")).onFirst().performClick()
        aspetta { app.liveSchermoIntero }
    }
}
