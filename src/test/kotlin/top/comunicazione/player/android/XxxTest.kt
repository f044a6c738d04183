package top.comunicazione.player.android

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

    @Test
    fun laHomeRicordaLeCategorieELaVoceXxxCompare() {
        allaHomeModerna()
        aspetta { ce("menu-voce-xxx") }
        assertEquals(setOf("movies", "series", "live"), app.sapute.sezioni)
        assertEquals(setOf("19"), app.sapute.adulte["movies"])
        assertEquals(setOf("9"), app.sapute.adulte["live"])
    }
}
