/*
 * Checks how Parentale recognises adult categories from their names, and which category ids are
 * kept out of tracking.
 */
package top.comunicazione.player.core

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Le categorie per adulti. */
class ParentaleTest {
    @Test
    fun leCategorieAdulteSiRiconosconoDalNomeODaUnaParolaChiave() {
        // Surrounding spaces are ignored, and a keyword such as XXX or 18+ counts anywhere in the
        // name.
        assertTrue(Parentale.eCategoriaAdulta(" Adult Movies "))
        assertTrue(Parentale.eCategoriaAdulta("Film XXX notte"))
        assertTrue(Parentale.eCategoriaAdulta("Cinema 18+"))
        assertFalse(Parentale.eCategoriaAdulta("Documentari"))
        // Blank and null names are never adult.
        assertFalse(Parentale.eCategoriaAdulta("   "))
        assertFalse(Parentale.eCategoriaAdulta(null))
        val categorie = listOf(Categoria("1", "Notizie"), Categoria("9", "XXX Adulti"), Categoria("19", "nsfw"))
        // idAdulte returns the ids of the matching categories; a lowercase "nsfw" also matches.
        assertEquals(setOf("9", "19"), Parentale.idAdulte(categorie))
    }

    @Test
    fun siTracciaSoloCioCheNonStaInUnaCategoriaAdulta() {
        // Content with no category is tracked; only ids in the adult set are not.
        assertTrue(Parentale.tracciabile(null, setOf("9")))
        assertTrue(Parentale.tracciabile("1", setOf("9")))
        assertFalse(Parentale.tracciabile("9", setOf("9")))
    }
}
