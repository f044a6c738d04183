package top.comunicazione.player.core

import org.junit.Assert.assertEquals
import org.junit.Test

class CodaImmaginiTest {
    @Test
    fun unErroreQualsiasiRiprovaDopoUnAttesaETieneChiAspetta() {
        val coda = CodaImmagini()
        val url = "https://image.tmdb.org/t/p/w500/locandina.png"
        assertEquals(listOf("avvia $url"), coda.chiedi(url, "riga", 0, false))
        // An error that is neither 404 nor 429 is retried after 1.5 s, not cached as missing.
        assertEquals(listOf("riprova $url"), coda.finito(url, "errore", 0, null))
        assertEquals(setOf("riga"), coda.attese(url))
        assertEquals(1_500L, coda.prossimoRisveglio(0))
        assertEquals(listOf("avvia $url"), coda.avanza(1_500))
    }
}
