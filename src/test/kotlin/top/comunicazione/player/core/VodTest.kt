package top.comunicazione.player.core

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class VodTest {
    private fun ep(id: String, stagione: String, n: Int) = Episodio(id, id, stagione, n, null, null, null, null, null)

    @Test
    fun unaVisioneEFinitaNegliUltimiTreMinutiOOltreIl95PerCento() {
        assertFalse(Vod.finito(600, 3600))
        assertTrue(Vod.finito(3420, 3600))
        assertTrue(Vod.finito(950, 1000))
        assertFalse(Vod.finito(900, 0))
    }

    @Test
    fun ilSuccessivoPassaAllaStagioneDopoSaltandoQuelleVuote() {
        val stagioni = mapOf("1" to listOf(ep("b", "1", 2), ep("a", "1", 1)), "2" to emptyList(), "10" to listOf(ep("c", "10", 1)))
        assertEquals("b", Vod.successivo(stagioni, "1", "a")?.id)
        assertEquals("c", Vod.successivo(stagioni, "1", "b")?.id)
        assertNull(Vod.successivo(stagioni, "10", "c"))
    }

    @Test
    fun codiciEDomini() {
        assertEquals("12345678", Vod.normalizza(" 1234-5678 "))
        assertNull(Vod.normalizza("1234567"))
        assertEquals("https://portale.example", Vod.normalizeDomain(" Portale.example/ "))
        assertNull(Vod.normalizeDomain("  "))
    }

    @Test(expected = Firma.Rifiutata::class)
    fun unDocumentoSenzaChiaveNotaERifiutato() {
        Vod.leggi(mapOf("v2" to mapOf("kid" to "k1", "dati" to "e30=", "firma" to "")), emptyMap(), "config", 0L)
    }
}
