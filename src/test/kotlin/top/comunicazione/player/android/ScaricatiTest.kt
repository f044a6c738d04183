package top.comunicazione.player.android

import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import org.junit.Before
import org.junit.Test
import org.robolectric.annotation.Config
import top.comunicazione.player.core.Pagina
import top.comunicazione.player.core.Titolo

/** I download (J18): "Scarica" dalla scheda accoda il film, il lavoro di WorkManager che l'app accoda lo scarica, SCARICATI lo elenca. */
@Config(qualifiers = "w960dp-h540dp-land")
class ScaricatiTest : ProvaUi() {
    /** Il WorkManager di prova al posto di quello vero: i lavori accodati girano quando il driver lo dice. */
    @Before fun lavoriDiProva() {
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
    }

    /** Fa girare i lavori che l'app ha accodato sotto [nome] e non ancora partiti. */
    private fun eseguiLavori(nome: String) {
        val wm = WorkManager.getInstance(app)
        aspetta { wm.getWorkInfosForUniqueWork(nome).get().any { !it.state.isFinished } }
        for (l in wm.getWorkInfosForUniqueWork(nome).get().filter { !it.state.isFinished })
            WorkManagerTestInitHelper.getTestDriver(app)!!.setAllConstraintsMet(l.id)
    }

    /** Entra con attivo/attivo123, crea il primo profilo nello stile moderno, poi in TV apre FILM. */
    private fun aiFilmModerni() {
        entra()
        primoProfilo("moderno")
        regola.runOnIdle { app.touch = false }
        regola.runOnIdle { app.navigazione.vai(Pagina.FILM, false) }
        aspetta { app.navigazione.corrente == Pagina.FILM }
    }

    @Test
    fun unFilmScaricatoDallaSchedaCompareInScaricati() {
        aiFilmModerni()
        regola.runOnIdle { app.apriScheda(Titolo("203", "Corsa Finale", null, "11", "mp4", false)) }
        aspetta { ce("scheda-pillola-scarica") || ce("scheda-fuoco-pillola-scarica") }
        regola.onNodeWithTag("scheda-pillola-scarica", useUnmergedTree = true).performClick()
        eseguiLavori("scaricati")
        try {
            aspetta { app.scarica.gestore.voci.any { it.titoloId == "203" && it.stato == "finito" } }
        } catch (e: IllegalStateException) {
            throw AssertionError("voci " + app.scarica.gestore.voci + " lavori " + WorkManager.getInstance(app).getWorkInfosForUniqueWork("scaricati").get(), e)
        }
        // La pillola dice ora "Scaricato" e porta a SCARICATI, che elenca il film.
        aspetta { testoPresente("Scaricato") }
        // Premuta, la pillola ha il fuoco (e il suo tag).
        regola.onNodeWithTag(if (ce("scheda-fuoco-pillola-scarica")) "scheda-fuoco-pillola-scarica" else "scheda-pillola-scarica", useUnmergedTree = true).performClick()
        aspetta { app.navigazione.corrente == Pagina.SCARICATI && ce("scaricati-lista") }
        aspetta { testoPresente("Corsa Finale", true) }
    }
}
