/*
 * Checks the page stack in Navigazione. vai pushes pages, and some pages or flags reset the stack.
 * indietro pops a page, falls back to another page, or raises the exit question. The two lambdas
 * given to the constructor say whether lists exist and whether a session exists, and they change
 * where Back leads from a lone page. The start page comes from decisione, through entrata and
 * entra.
 */
package top.comunicazione.player.core

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Le regole di Indietro e dell'uscita. */
class NavigazioneTest {
    /**
     * The first lambda reports lists and the second a session; the third is a no-op.
     */
    private fun nav(liste: Boolean = true, sessione: Boolean = false) = Navigazione({ liste }, { sessione }, {})

    @Test
    fun indietroTornaAllaPaginaPrimaEDallaRadiceChiedeDiUscire() {
        val n = nav()
        n.vai(Pagina.DASHBOARD)
        n.vai(Pagina.FILM)
        // Pushing the page that is already current adds no duplicate.
        n.vai(Pagina.FILM)
        assertEquals(listOf(Pagina.DASHBOARD, Pagina.FILM), n.pila)
        n.indietro()
        assertEquals(Pagina.DASHBOARD, n.corrente)
        assertFalse(n.popupUscita)
        // With only the root page left, Back raises the exit question instead of popping.
        n.indietro()
        assertTrue(n.popupUscita)
        // Un secondo Indietro chiude solo la domanda.
        n.indietro()
        assertFalse(n.popupUscita)
        assertEquals(Pagina.DASHBOARD, n.corrente)
    }

    @Test
    fun lePagineRadiceSvuotanoLaPilaEConRadiceSottoCeLaDashboard() {
        val n = nav()
        n.vai(Pagina.DASHBOARD)
        n.vai(Pagina.LIVE)
        // Pushing CODICE leaves it alone on the stack, whatever was there before.
        n.vai(Pagina.CODICE)
        assertEquals(listOf(Pagina.CODICE), n.pila)
        // coRadice puts DASHBOARD beneath the page pushed.
        n.vai(Pagina.SCHEDA_FILM, coRadice = true)
        assertEquals(listOf(Pagina.DASHBOARD, Pagina.SCHEDA_FILM), n.pila)
        // azzera clears the stack before pushing.
        n.vai(Pagina.CERCA, azzera = true)
        assertEquals(listOf(Pagina.CERCA), n.pila)
    }

    @Test
    fun daUnaPaginaSolaSiRientraConLeListeOSiTornaAlCodice() {
        val conListe = nav()
        conListe.vai(Pagina.LIVE, azzera = true)
        // From a lone page, with lists, Back goes to PROFILI.
        conListe.indietro()
        assertEquals(Pagina.PROFILI, conListe.corrente)
        // Dai profili, senza sessione, si resta sui profili: la pila riparte da loro.
        conListe.indietro()
        assertEquals(listOf(Pagina.PROFILI), conListe.pila)
        val senza = nav(liste = false)
        senza.vai(Pagina.LIVE, azzera = true)
        // From a lone page, without lists, Back goes to CODICE instead.
        senza.indietro()
        assertEquals(Pagina.CODICE, senza.corrente)
        senza.vai(Pagina.PROFILI, azzera = true)
        // Without lists, a lone PROFILI has nowhere to go back to, so Back raises the exit
        // question.
        senza.indietro()
        assertTrue(senza.popupUscita)
    }

    @Test
    fun lEntrataSegueLaDecisioneMaLaCreazioneVinceSulProfiloAperto() {
        val n = nav()
        n.decisione = { AvvioProfilo.Esito.PIN }
        // With an empty stack the start page follows the decision: PIN gives PIN_PROFILO. Once a
        // page is open, entrata returns that page, unless the decision is CREAZIONE.
        assertEquals(Pagina.PIN_PROFILO, n.entrata())
        n.vai(Pagina.DASHBOARD)
        assertEquals(Pagina.DASHBOARD, n.entrata())
        n.decisione = { AvvioProfilo.Esito.CREAZIONE }
        assertEquals(Pagina.PROFILO, n.entrata())
        // Con l'avvio automatico il codice resta sotto la creazione.
        n.entra(autoAvvio = true)
        assertEquals(listOf(Pagina.CODICE, Pagina.PROFILO), n.pila)
        n.indietro()
        assertEquals(Pagina.CODICE, n.corrente)
    }
}
