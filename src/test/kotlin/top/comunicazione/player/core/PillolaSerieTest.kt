package top.comunicazione.player.core

import org.junit.Assert.assertEquals
import org.junit.Test

/** La pillola di visione di una serie nella scheda (e nella home): da dove si riparte (Vod.scegli). */
class PillolaSerieTest {
    private fun ep(id: String, stagione: String, n: Int) = Episodio(id, id, stagione, n, null, null, null, null, null)

    private val stagioni = mapOf(
        "10" to listOf(ep("c1", "10", 1)),
        "2" to listOf(ep("b2", "2", 2), ep("b1", "2", 1)),
    )

    private fun ripresa(episodio: String, s: Long, durata: Long) = Ripresa("301", episodio, s, durata, true)

    private fun pillola(r: Ripresa?, noCronologia: Boolean = false) = Vod.scegli(stagioni, r, noCronologia).let { it.tipo to it.episodio?.id to it.daMs }

    @Test
    fun riprendeAMetaPassaAlSeguenteDiUnFinitoERivedeDallInizioAllaFine() {
        // Senza ripresa, o senza cronologia, si parte dal primo episodio della prima stagione (2 prima di 10).
        assertEquals(PillolaSerie.Tipo.GUARDA_ORA to "b1" to 0L, pillola(null))
        assertEquals(PillolaSerie.Tipo.GUARDA_ORA to "b1" to 0L, pillola(ripresa("b2", 600, 1800), noCronologia = true))
        assertEquals(PillolaSerie.Tipo.RIPRENDI to "b2" to 600_000L, pillola(ripresa("b2", 600, 1800)))
        // Finito (oltre il 95%): il seguente, anche nella stagione dopo; fermo ai primi 5 secondi: lo stesso da capo.
        assertEquals(PillolaSerie.Tipo.GUARDA to "c1" to 0L, pillola(ripresa("b2", 1790, 1800)))
        assertEquals(PillolaSerie.Tipo.GUARDA to "b1" to 0L, pillola(ripresa("b1", 3, 1800)))
        // L'ultimo finito: si rivede dal primo.
        assertEquals(PillolaSerie.Tipo.RIVEDI to "b1" to 0L, pillola(ripresa("c1", 1800, 1800)))
    }
}
