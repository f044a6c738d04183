/*
 * Checks player rules that need no video: masking of user and password in reported addresses, the
 * frame that Riproduttore.Superficie gives the video in each resize mode, and the neighbouring
 * episode found by Ordine.paginaPlayerVodVicino. Each test calls the code directly with fixed
 * inputs and compares exact results.
 */
package top.comunicazione.player.android

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import top.comunicazione.player.ConISostituti
import org.robolectric.annotation.Config
import top.comunicazione.player.core.Episodio
import top.comunicazione.player.core.Titolo

/** Le regole del player che non chiedono un video: credenziali nascoste, proporzioni, episodio vicino. */
@RunWith(ConISostituti::class)
@Config(application = Application::class)
class RiproduttoreRegoleTest {

    @Test
    fun gliIndirizziSegnalatiNonPortanoUtenteEPassword() {
        // The credentials are masked both as path segments (live, timeshift) and as query
        // parameters, while every other segment and parameter stays as it was.
        assertEquals("http://config.example/live/***/***/101.m3u8",
            Riproduttore.senzaCredenziali("http://config.example/live/attivo/attivo123/101.m3u8"))
        assertEquals("https://config.example/timeshift/***/***/60/2024-01-01:10-00/101.ts",
            Riproduttore.senzaCredenziali("https://config.example/timeshift/attivo/attivo123/60/2024-01-01:10-00/101.ts"))
        assertEquals("https://config.example/player_api.php?username=***&password=***&action=get_vod_info",
            Riproduttore.senzaCredenziali("https://config.example/player_api.php?username=attivo&password=attivo123&action=get_vod_info"))
    }

    /** Il riquadro del video in una superficie 1000x1000 per [modo] (0 adatta, 1 riempie, 2 zoom). */
    private fun riquadro(modo: Int, rapporto: Float): List<Int> {
        // The edges of superficie are read only after both measure and layout have run on the
        // view.
        val vista = Riproduttore.Superficie(ApplicationProvider.getApplicationContext())
        vista.rapporto = rapporto
        vista.resizeMode = modo
        vista.measure(1000, 1000)
        vista.layout(0, 0, 1000, 1000)
        val s = vista.superficie
        return listOf(s.left, s.top, s.right, s.bottom)
    }

    /**
     * Fit at 16:9 in 1000x1000: the height is 1000 / (16/9) = 562.5, leaving about 219 above and
     * below.
     */
    @Test
    fun adattaTieneTuttoIlVideoRiempieEZoomCopronoLoSchermo() {
        // 16:9 in uno schermo quadrato: adatta lascia le bande sopra e sotto, zoom taglia i lati.
        assertEquals(listOf(0, 219, 1000, 781), riquadro(0, 16f / 9f))
        assertEquals(listOf(0, 0, 1000, 1000), riquadro(1, 16f / 9f))
        // Zoom: the width is 1000 × 16/9 ≈ 1778, so about 388 spill past each side.
        assertEquals(listOf(-388, 0, 1388, 1000), riquadro(2, 16f / 9f))
        // Proporzioni ancora ignote: tutto lo schermo.
        assertEquals(listOf(0, 0, 1000, 1000), riquadro(0, 0f))
    }

    /**
     * The id doubles as the episode's name; the other fields stay null.
     */
    private fun ep(id: String, stagione: String, n: Int) = Episodio(id, id, stagione, n, null, null, null, null, null)

    @Test
    fun lEpisodioPrecedenteEQuelloSuccessivoScavalcanoLeStagioniVuote() {
        // Season 1 is listed in reverse order and season "2" is empty, so the expected neighbours
        // require ordering by episode number and skipping the empty season.
        val stagioni = mapOf("1" to listOf(ep("b", "1", 2), ep("a", "1", 1)), "2" to emptyList(), "10" to listOf(ep("c", "10", 1)))
        val serie = RichiestaVod(Titolo("s", "Serie", null, null, null, true), stagioni = stagioni)
        // Opens the request on the episode [id] of [stagione] and returns the id of the episode
        // [delta] away, or null.
        fun vicino(id: String, stagione: String, delta: Int) =
            Ordine.paginaPlayerVodVicino(serie.copy(episodio = stagioni.getValue(stagione).first { it.id == id }), delta)?.id
        assertEquals("b", vicino("c", "10", -1))
        assertEquals("a", vicino("b", "1", -1))
        // Before the first episode and after the last one there is no neighbour.
        assertNull(vicino("a", "1", -1))
        assertEquals("c", vicino("b", "1", 1))
        assertNull(vicino("c", "10", 1))
    }
}
