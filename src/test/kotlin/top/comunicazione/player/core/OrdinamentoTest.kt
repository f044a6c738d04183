/*
 * Checks the title orders: senzaArticolo strips a leading article for A-Z sorting, and
 * VisualizzaTuttoStato.sulPosto sorts a list in place by the chosen OrdiniPagina.Ordine.
 */
package top.comunicazione.player.core

import org.junit.Assert.assertEquals
import org.junit.Test

/** Gli ordini dei titoli: A-Z senza articolo, e sul posto nella pagina "vedi tutto". */
class OrdinamentoTest {
    /**
     * Builds a title in category "1" as mp4, with an optional year, insertion time and a vote
     * given as a string.
     */
    private fun t(id: String, nome: String, anno: Int? = null, aggiunto: Long? = null, voto: String? = null) =
        Titolo(id, nome, null, "1", "mp4", false, voto, aggiunto, anno = anno)

    @Test
    fun lArticoloInizialeNonContaPerLOrdineAlfabetico() {
        // The result comes back lowercase without the article. "L'" is elided with no space, the
        // English "The" also counts, and a lone article is kept.
        assertEquals("casa", Ordinamento.senzaArticolo("La casa"))
        assertEquals("amica", Ordinamento.senzaArticolo("L'amica"))
        assertEquals("ritorno", Ordinamento.senzaArticolo("The Ritorno"))
        assertEquals("la", Ordinamento.senzaArticolo("La"))
    }

    @Test
    fun sulPostoSegueLOrdineScelto() {
        // Zeta has year 2001, added 10, vote 6; alfa has 2020, 30, 9; Beta has no year, 20 and no
        // vote.
        val titoli = listOf(t("1", "Zeta", 2001, 10, "6"), t("2", "alfa", 2020, 30, "9"), t("3", "Beta", null, 20, null))
        val stato = VisualizzaTuttoStato(4)
        stato.ordine = OrdiniPagina.Ordine.ULTIMI_INSERITI
        // Newest insertion first: 30, 20, 10.
        assertEquals(listOf("2", "3", "1"), stato.sulPosto(titoli).map { it.id })
        stato.ordine = OrdiniPagina.Ordine.AZ
        // Case is ignored: alfa, Beta, Zeta.
        assertEquals(listOf("2", "3", "1"), stato.sulPosto(titoli).map { it.id })
        stato.ordine = OrdiniPagina.Ordine.PIU_RECENTI
        // Year descending, 2020 then 2001, with the missing year last.
        assertEquals(listOf("2", "1", "3"), stato.sulPosto(titoli).map { it.id })
        stato.ordine = OrdiniPagina.Ordine.PIU_VOTATI
        // Vote descending, 9 then 6, with the missing vote last.
        assertEquals(listOf("2", "1", "3"), stato.sulPosto(titoli).map { it.id })
    }
}
