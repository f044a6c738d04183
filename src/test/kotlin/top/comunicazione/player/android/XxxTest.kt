package top.comunicazione.player.android

import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Test
import top.comunicazione.player.core.GestioneProfili
import top.comunicazione.player.core.Pagina
import top.comunicazione.player.core.Profili

/** La sezione per adulti (J19): le categorie lette dalla home accendono la voce XXX, che chiede il PIN. */
class XxxTest : ProvaUi() {
    /** Entra con attivo/attivo123 e apre la home moderna in TV, col primo profilo salvato come fa la pagina. */
    private fun allaHomeModerna() {
        entra()
        aspetta { app.navigazione.corrente in setOf(Pagina.PROFILO, Pagina.DASHBOARD) }
        val lista = app.archivio.selezionata()!!
        app.touch = false
        app.scope.launch {
            if (app.navigazione.corrente == Pagina.PROFILO)
                app.salvaProfilo(lista, GestioneProfili.richiesta("crea", app.modificaProfilo!!.bozza!!.copy(nome = "Io")))
            app.archivio.aggiorna(lista.playlistName) { it.copy(extra = it.extra + ("stileModerno" to true)) }
            app.ricalcolaStile()
            app.navigazione.vai(Pagina.DASHBOARD, true)
        }
        aspetta { Profili.elenco(app.archivio.selezionata()!!.extra).isNotEmpty() && app.stileModerno.acceso && app.navigazione.corrente == Pagina.DASHBOARD }
    }

    /** Aspetta la voce XXX nel menu; se non arriva dice che cosa sapeva l'app. */
    private fun aspettaLaVoceXxx() {
        try {
            aspetta { ce("menu-voce-xxx") }
        } catch (e: IllegalStateException) {
            throw AssertionError("voci " + quanti("menu-voce-") + " profilo " + app.filtro().profilo + " nota " + MenuLaterale.xxxNota +
                " sapute " + app.sapute + " stile " + app.stileModerno.acceso + " touch " + app.touch, e)
        }
    }

    /** Il PIN toccato sul tastierino; in TV il tasto a fuoco ha il suo tag. */
    private fun digita(pin: String) = pin.forEach {
        regola.onNodeWithTag(if (ce("pin-fuoco-tasto-$it")) "pin-fuoco-tasto-$it" else "pin-tasto-$it").performClick()
        passo()
    }

    @Test
    fun leCategorieAccendonoLaVoceXxxCheChiedeIlPinERifiutaQuelloSbagliato() {
        allaHomeModerna()
        aspettaLaVoceXxx()
        // La home ha ricordato le categorie di ogni sezione e le adulte fra queste.
        assertEquals(setOf("movies", "series", "live"), app.sapute.sezioni)
        assertEquals(setOf("19"), app.sapute.adulte["movies"])
        assertEquals(setOf("9"), app.sapute.adulte["live"])
        // Il profilo in uso col PIN 1357, come lo riporta la sincronia dei profili.
        val lista = app.archivio.selezionata()!!
        app.scope.launch {
            app.archivio.aggiorna(lista.playlistName) { l ->
                l.copy(extra = l.extra + ("profili" to (l.extra["profili"] as List<*>).map { (it as Map<*, *>) + ("pin" to "1357") }))
            }
        }
        aspetta { app.chiedePinXxx() }
        regola.onNodeWithTag("menu-voce-xxx", useUnmergedTree = true).performClick()
        aspetta { app.navigazione.corrente == Pagina.XXX && ce("pin-tasto-2") }
        digita("0000")
        aspetta { testoPresente("PIN errato: riprova") }
        assertEquals(false, ce("xxx-linguette"))
        digita("1357")
        aspetta { ce("xxx-linguette") }
    }
}
