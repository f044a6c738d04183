/*
 * Checks how RaggruppaTitoli.unisci merges copies of one title into a single entry that lists its
 * versions, and how dallaMigliore orders versions by quality.
 */
package top.comunicazione.player.core

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

/** Lo stesso titolo presente piu' volte diventa una voce con le sue versioni. */
class RaggruppaTitoliTest {
    private fun film(id: String, nome: String, cat: String = "11", aggiunto: Long? = null) =
        Titolo(id, nome, null, cat, "mp4", false, aggiunto = aggiunto)

    @Test
    fun iDoppioniSiUnisconoConLaVersioneMiglioreInTesta() {
        // "Matrix HD" and "Matrix (1999) 4K" count as the same title, and "Altro" stays on its
        // own, giving 2 entries.
        val titoli = listOf(film("1", "Matrix HD", aggiunto = 5), film("2", "Matrix (1999) 4K", "13", 9), film("3", "Altro"))
        val uniti = RaggruppaTitoli.unisci(titoli, emptyMap()) { null }
        assertEquals(2, uniti.size)
        val matrix = uniti.first { it.versioni.isNotEmpty() }
        // The 4K copy is the best, so the entry takes its id, its category 13 and its aggiunto 9,
        // and the versions are listed best first.
        assertEquals("2", matrix.id)
        assertEquals("13", matrix.categoryId)
        assertEquals(listOf("2", "1"), matrix.versioni.map { it.id })
        assertEquals(9L, matrix.aggiunto)
    }

    @Test
    fun senzaDoppioniLElencoResta() {
        val titoli = listOf(film("1", "A"), film("2", "B"), Titolo("3", "A", null, "21", "mp4", true))
        // With nothing to merge, the very same list instance is returned. Title 3 shares the name
        // "A" with title 1 but differs in category and in the sixth argument, and is not merged.
        assertSame(titoli, RaggruppaTitoli.unisci(titoli, emptyMap()) { null })
    }

    @Test
    fun leVersioniVannoDallaMiglioreConLeSconosciuteInFondo() {
        val v = listOf(Versione("a", "1", "sd", "mp4"), Versione("b", "1", null, "mp4", qualita = "strana"), Versione("c", "1", "4K", "mp4"), Versione("d", "1", "hd", "mp4"))
        // Order is 4K, hd, sd, with the unrecognised quality last. Case does not matter.
        assertEquals(listOf("c", "d", "a", "b"), RaggruppaTitoli.dallaMigliore(v).map { it.id })
    }
}
