/*
 * Drives a HomeStato built by home() through plain calls to destra, sinistra, su and giu, then
 * checks zona, riga, colonna and pulsante. Every test starts from the same two rows in Zona.RIGHE,
 * so the expected numbers follow from those row sizes.
 */
package top.comunicazione.player.android

import org.junit.Assert.assertEquals
import org.junit.Test
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.HomeStato.Zona

/** Le frecce del telecomando sulla home (HomeTasti): righe, menu laterale e pulsanti del carosello. */
class HomeTastiTest {
    /**
     * Row sizes 3 and 10 set the bounds: the last column is 2 in row 0 and 9 in row 1; with
     * nPulsanti 0 there is nothing above the first row.
     */
    private fun home(nPulsanti: Int = 0) = HomeStato(HomeStato.Scheda.HOME).apply {
        righe = listOf("continua" to 3, "top-film" to 10)
        this.nPulsanti = nPulsanti
        zona = Zona.RIGHE
    }

    @Test
    fun destraSiFermaInFondoESinistraDallaPrimaColonnaApreIlMenu() {
        val s = home()
        // Five presses on a 3-item row stop at index 2, not 5.
        repeat(5) { s.destra() }
        assertEquals(2, s.colonna())
        repeat(2) { s.sinistra() }
        assertEquals(0, s.colonna())
        s.sinistra()
        assertEquals(Zona.MENU, s.zona)
        assertEquals(HomeStato.Voce.HOME, s.voce)
        s.destra()
        assertEquals(Zona.RIGHE, s.zona)
    }

    @Test
    fun ogniRigaRicordaLaSuaColonna() {
        val s = home()
        s.destra()
        s.giu()
        assertEquals(1, s.riga)
        assertEquals(0, s.colonna())
        // Row 1 reaches column 4 while row 0 keeps the 1 set before giu, so su and giu bring back
        // each row's own column.
        repeat(4) { s.destra() }
        s.su()
        assertEquals(1, s.colonna())
        s.giu()
        assertEquals(4, s.colonna())
        // Oltre l'ultima riga non si va.
        s.giu()
        assertEquals(1, s.riga)
    }

    @Test
    fun sopraLaPrimaRigaCiSonoIPulsantiDelCaroselloSeCiSono() {
        val conPulsanti = home(nPulsanti = 3)
        conPulsanti.su()
        assertEquals(Zona.PULSANTI, conPulsanti.zona)
        conPulsanti.destra()
        assertEquals(1, conPulsanti.pulsante)
        conPulsanti.giu()
        assertEquals(Zona.RIGHE, conPulsanti.zona)
        assertEquals(0, conPulsanti.riga)

        val senza = home()
        senza.su()
        assertEquals(Zona.RIGHE, senza.zona)
    }
}
