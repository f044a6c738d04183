/*
 * Checks two remote-control cursor models without any UI. ImpostazioniStato takes its section
 * count, per-section item counts and selectable test as lambdas. CampionatiStato is moved by
 * PaginaCampionatiAzione with a key id.
 */
package top.comunicazione.player.android

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import top.comunicazione.player.core.Squadre

/** I movimenti del telecomando nelle impostazioni e nella griglia dei campionati. */
class NavigazioneServizioTest {
    @Test
    fun nelleImpostazioniSiSaltanoLeVociDiSolaLettura() {
        val solaLettura = setOf(0 to 0, 0 to 2, 1 to 0)
        // Three sections of 4, 1 and 0 items. Entering section 0 lands on item 1 because item 0 is
        // read-only.
        val s = ImpostazioniStato({ 3 }, { i -> listOf(4, 1, 0)[i] }, { i, j -> (i to j) !in solaLettura })
        s.entra()
        assertEquals(ImpostazioniStato.Zona.OPZIONI to 1, s.zona to s.opzione)
        assertEquals(3, s.prossima(1, +1))
        // Item 2 is skipped going forward, and past item 3 there is none, so the result is null.
        assertNull(s.prossima(3, +1))
        assertEquals(1, s.prossima(3, -1))
        // Una sezione con sole voci di sola lettura, o senza voci, lascia il cursore sul menu.
        s.tocca(1); s.entra()
        assertEquals(ImpostazioniStato.Zona.SEZIONI, s.zona)
        // Index 9 ends on section 2, the last of three, which is empty.
        s.tocca(9); s.entra()
        assertEquals(ImpostazioniStato.Zona.SEZIONI to 2, s.zona to s.sezione)
    }

    @Test
    fun nellaGrigliaDeiCampionatiSiPassaDaUnCampionatoAllAltroNellaStessaColonna() {
        val s = CampionatiStato().apply {
            // Championship 0 has ten teams and championship 1 has three, four per row.
            squadre = listOf(10, 3).mapIndexed { c, n -> List(n) { Squadre.Squadra("$c-$it", "$c-$it", emptyList(), null, null) } }
            perRiga = 4
        }
        fun tasto(id: Int) = PaginaCampionatiAzione(s, id)()
        s.indice = 6
        // Index 6 is row 1, column 2. The next row holds only 8 and 9, so the cursor stops on 9.
        // Then it crosses into championship 1 at column 1 (9 mod 4).
        tasto(3)
        assertEquals(0 to 9, s.sezione to s.indice)
        tasto(3)
        assertEquals(1 to 1, s.sezione to s.indice)
        assertEquals("1-1", s.idFuoco)
        s.indice = 2
        // From championship 1's top row, key 1 returns to championship 0's last row, clamped to 9.
        tasto(1)
        assertEquals(0 to 9, s.sezione to s.indice)
        s.indice = 8
        tasto(5)
        assertEquals(CampionatiStato.Zona.MENU, s.zona)
        tasto(7)
        assertEquals(CampionatiStato.Zona.GRIGLIA, s.zona)
    }
}
