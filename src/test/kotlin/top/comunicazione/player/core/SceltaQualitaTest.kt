package top.comunicazione.player.core

import org.junit.Assert.assertEquals
import org.junit.Test

/** La scelta della qualità nella scheda: una voce per qualità, dalla più pesante alla più leggera. */
class SceltaQualitaTest {
    private fun v(id: String, q: String?) = Versione(id, null, q, "mp4")

    @Test
    fun unaVocePerQualitaInOrdineConIlRipiegoDalTitoloEPoiHd() {
        val scelte = SceltaQualita.scelte("il viaggio lungo 4k", listOf(v("1", "SD"), v("2", " FHD"), v("3", "fhd"), v("4", "boh")))
        // "boh" non è una qualità: vale quella del titolo (4k); le due FHD restano una, la prima.
        assertEquals(listOf("4k" to "4", "fhd" to "2", "sd" to "1"), scelte.map { it.q to it.versione.id })
        assertEquals(listOf("4K", "Full HD", "SD"), scelte.map { SceltaQualita.etichetta(it.q) })
        assertEquals(listOf("hd"), SceltaQualita.scelte("il viaggio", listOf(v("5", null))).map { it.q })
        assertEquals(emptyList<SceltaQualita.Scelta>(), SceltaQualita.scelte("x", emptyList()))
    }
}
