/*
 * Checks DashClearKey.DalBackoffice against a fake backoffice that answers by path and logs each
 * path it is asked for. It also checks how DashRete.Biscotti stores and sends cookies. The clock
 * reads the mutable adesso, so a test can move time forward. The registrata flag feeds the lambda
 * that tells whether the device is registered. In the fake, channel 103 has a manifest and one key
 * pair, 105 has a manifest but no keys, and any other path answers 404.
 */
package top.comunicazione.player.core

import android.app.Application
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import top.comunicazione.player.ConISostituti
import org.robolectric.annotation.Config

/** Le dirette DASH del backoffice: elenco, sorgente con le chiavi ClearKey, licenza e biscotti. */
@RunWith(ConISostituti::class)
@Config(application = Application::class)
class DashClearKeyTest {
    /**
     * Current time in milliseconds, read on every call of the clock below.
     */
    private var adesso = 1_000_000L
    private val orologio = object : Orologio() { override fun invoke() = adesso }
    /**
     * Every path passed to the fake backoffice, in order. The re-read test uses it to check that
     * only one fetch happened.
     */
    private val chieste = ArrayList<String>()
    private var registrata = true

    private val backoffice = DashClearKey.DalBackoffice(orologio, { percorso, _ ->
        chieste += percorso
        when (percorso) {
            "elenco" -> 200 to """{"canali":["103","105"]}"""
            "canale/103" -> 200 to """{"mpd":"https://portale.example/_bo/dash/103/manifest.mpd",
                "chiavi":[{"kid":"00112233445566778899aabbccddeeff","k":"ffeeddccbbaa99887766554433221100"}]}"""
            "canale/105" -> 200 to """{"mpd":"https://portale.example/_bo/dash/105/manifest.mpd"}"""
            else -> 404 to null
        }
    }, { registrata })

    @Test
    fun laSorgenteDiUnCanaleDaLMpdELaLicenzaClearKey(): Unit = runBlocking {
        // inElenco answers from the list this call loads, so it has to run first.
        backoffice.aggiornaElenco()
        assertTrue(backoffice.inElenco("103"))
        assertFalse(backoffice.inElenco("101"))
        val voce = backoffice.sorgente("103")!!
        assertEquals("https://portale.example/_bo/dash/103/manifest.mpd", voce.mpd)
        // Le chiavi esadecimali diventano un JSON Web Key Set con kid e k in base64url senza '='.
        val licenza = JSONObject(String(voce.licenza()))
        assertEquals("temporary", licenza.getString("type"))
        val chiave = licenza.getJSONArray("keys").getJSONObject(0)
        assertEquals("oct", chiave.getString("kty"))
        assertEquals("ABEiM0RVZneImaq7zN3u_w", chiave.getString("kid"))
        assertEquals("_-7dzLuqmYh3ZlVEMyIRAA", chiave.getString("k"))
        // Senza chiavi o senza sorgente (404) il canale resta sul flusso normale.
        assertNull(backoffice.sorgente("105"))
        assertNull(backoffice.sorgente("101"))
    }

    @Test
    fun lElencoSiRileggeDopoDieciMinutiESoloADispositivoRegistrato(): Unit = runBlocking {
        // The list has never been read, so a re-read is due straight away.
        assertTrue(backoffice.daRileggere())
        backoffice.rileggi()
        assertFalse(backoffice.daRileggere())
        // 600001 ms is one millisecond past ten minutes since rileggi, so a re-read is due again.
        adesso += 600_001L
        assertTrue(backoffice.daRileggere())
        registrata = false
        // Once the device is no longer registered, no re-read is due, even after the interval has
        // passed.
        assertFalse(backoffice.daRileggere())
        // daRileggere only answers the question and fetches nothing; the single fetch came from
        // rileggi.
        assertEquals(listOf("elenco"), chieste)
    }

    @Test
    fun iBiscottiVannoAiPercorsiCheLiCopronoIPiuLunghiPrima() {
        val biscotti = DashRete.Biscotti()
        // The cookie with Max-Age=0 is not kept: it shows up in neither of the results below.
        biscotti.prendi(mapOf<String?, List<String>>("Set-Cookie" to listOf("s=uno; Path=/", "d=due; Path=/_bo/dash/103", "via=tre; Max-Age=0")))
        // Both Path=/ and Path=/_bo/dash/103 cover this path, and the longer path's cookie comes
        // first.
        assertEquals("d=due; s=uno", biscotti.per("/_bo/dash/103/1.m4s"))
        // Only the Path=/ cookie covers this path.
        assertEquals("s=uno", biscotti.per("/_bo/altro"))
        // Lo stesso nome sostituisce il biscotto di prima.
        biscotti.prendi(mapOf<String?, List<String>>("set-cookie" to listOf("s=nuovo")))
        assertEquals("s=nuovo", biscotti.per("/"))
    }
}
