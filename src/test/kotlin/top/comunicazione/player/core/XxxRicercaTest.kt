/*
 * Checks that XxxRicerca.ordina keeps names containing the trimmed query, ignoring case and
 * accents, puts those that start with it first and stops at 30, while conta counts every match.
 */
package top.comunicazione.player.core

import org.junit.Assert.assertEquals
import org.junit.Test

/** L'ordine dei risultati della ricerca XXX. */
class XxxRicercaTest {
    @Test
    fun primaChiIniziaColTestoPoiChiLoContieneSenzaAccentiNeMaiuscole() {
        val nomi = listOf("La Città", "Città Notte", "cittadella", "Mare")
        // Città Notte and cittadella start with citta, so they precede La Città, which only
        // contains it.
        assertEquals(listOf("Città Notte", "cittadella", "La Città"), XxxRicerca.ordina(" CITTA", nomi) { it })
        assertEquals(3, XxxRicerca.conta("citta", nomi) { it })
        assertEquals(emptyList<String>(), XxxRicerca.ordina("  ", nomi) { it })
    }

    @Test
    fun alPiuTrentaConQuelliCheInizianoSempreDavanti() {
        val nomi = (1..40).map { "x film $it" } + (1..5).map { "film $it" }
        val ordinati = XxxRicerca.ordina("film", nomi) { it }
        assertEquals(30, ordinati.size)
        assertEquals((1..5).map { "film $it" }, ordinati.take(5))
        assertEquals(45, XxxRicerca.conta("film", nomi) { it })
    }
}
