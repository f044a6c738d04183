/*
 * Checks the Vod helpers: when a viewing counts as finished, which episode comes next, and how
 * codes and domains are normalised. It also checks leggi, which accepts a signed document only
 * when its kid names a known key and the Ed25519 signature over the data verifies. The signature
 * test builds a fresh key pair, signs the data, and then changes either the data or the key.
 */
package top.comunicazione.player.core

import java.security.KeyPairGenerator
import java.security.Signature
import java.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test

class VodTest {
    private fun ep(id: String, stagione: String, n: Int) = Episodio(id, id, stagione, n, null, null, null, null, null)

    @Test
    fun unaVisioneEFinitaNegliUltimiTreMinutiOOltreIl95PerCento() {
        // 600 of 3600 is not finished. 3420 leaves 180 seconds, inside the last three minutes. 950
        // of 1000 is 95%. A zero duration is never finished.
        assertFalse(Vod.finito(600, 3600))
        assertTrue(Vod.finito(3420, 3600))
        assertTrue(Vod.finito(950, 1000))
        assertFalse(Vod.finito(900, 0))
    }

    @Test
    fun ilSuccessivoPassaAllaStagioneDopoSaltandoQuelleVuote() {
        val stagioni = mapOf("1" to listOf(ep("b", "1", 2), ep("a", "1", 1)), "2" to emptyList(), "10" to listOf(ep("c", "10", 1)))
        // Within a season the next episode follows episode number. After b it moves on to season
        // 10, skipping the empty season 2. After the last episode it gives null.
        assertEquals("b", Vod.successivo(stagioni, "1", "a")?.id)
        assertEquals("c", Vod.successivo(stagioni, "1", "b")?.id)
        assertNull(Vod.successivo(stagioni, "10", "c"))
    }

    @Test
    fun codiciEDomini() {
        // Spaces and the dash are removed, leaving eight digits; seven digits give null.
        assertEquals("12345678", Vod.normalizza(" 1234-5678 "))
        assertNull(Vod.normalizza("1234567"))
        assertEquals("https://portale.example", Vod.normalizeDomain(" Portale.example/ "))
        assertNull(Vod.normalizeDomain("  "))
    }

    @Test(expected = Firma.Rifiutata::class)
    fun unDocumentoSenzaChiaveNotaERifiutato() {
        // The kid k1 is not in the empty key map, so the document is rejected before any signature
        // check.
        Vod.leggi(mapOf("v2" to mapOf("kid" to "k1", "dati" to "e30=", "firma" to "")), emptyMap(), "config", 0L)
    }

    @Test
    fun unDocumentoFirmatoValeSoloIntattoEConLaSuaChiave() {
        val b64 = Base64.getEncoder()
        fun coppia() = KeyPairGenerator.getInstance("Ed25519").generateKeyPair()
        val mia = coppia()
        val dati = """{"tipo":"config","iat":1,"dns":["https://a.example"]}""".toByteArray()
        val firma = Signature.getInstance("Ed25519").run { initSign(mia.private); update(dati); sign() }
        fun busta(d: ByteArray) = mapOf("v2" to mapOf("kid" to "k1", "dati" to b64.encodeToString(d), "firma" to b64.encodeToString(firma)))
        // The last 32 bytes of the X.509-encoded Ed25519 public key are its raw key.
        fun chiavi(c: java.security.KeyPair) = mapOf("k1" to c.public.encoded.takeLast(32).toByteArray())
        assertEquals(listOf("https://a.example"), Vod.leggi(busta(dati), chiavi(mia), "config", 0L).dati["dns"])
        // One byte of the domain is changed while the original signature is kept.
        val cambiato = dati.copyOf().also { it[String(dati).indexOf("a.example")] = 'b'.code.toByte() }
        // Both the changed data and a key from another pair have to throw Firma.Rifiutata.
        for ((b, c) in listOf(busta(cambiato) to chiavi(mia), busta(dati) to chiavi(coppia()))) {
            try {
                Vod.leggi(b, c, "config", 0L)
                fail("accettato")
            } catch (_: Firma.Rifiutata) {
            }
        }
    }
}
