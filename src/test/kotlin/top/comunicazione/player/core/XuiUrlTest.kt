/*
 * Checks how Xui builds panel addresses from a Playlist, the configured DNS list or a ServerInfo:
 * player_api.php with percent-encoded credentials, the action address with an optional category,
 * and film and episode stream addresses.
 */
package top.comunicazione.player.core

import org.junit.Assert.assertEquals
import org.junit.Test

/** Gli indirizzi del pannello. */
class XuiUrlTest {
    /**
     * The default credentials hold a space and an ampersand, so the expected addresses show them
     * as %20 and %26.
     */
    private fun lista(dns: String?, user: String? = "u 1", pass: String? = "p&2", url: String? = null) =
        Playlist("L", user, pass, dns, url)

    @Test
    fun lIndirizzoApiHaLaBarraEDChiaviCodificate() {
        assertEquals("http://a.example/player_api.php?username=u%201&password=p%262",
            Xui.apiUrlFor(lista("http://a.example"), emptyList()))
        // Senza DNS salvato vale il primo configurato; senza niente, vuoto.
        assertEquals("http://b.example/player_api.php?username=u%201&password=p%262",
            Xui.apiUrlFor(lista(" "), listOf("http://b.example/")))
        // A null DNS with nothing configured, or a null playlist, gives an empty address.
        assertEquals("", Xui.apiUrlFor(lista(null), emptyList()))
        assertEquals("", Xui.apiUrlFor(null, listOf("http://b.example")))
        // Senza chiavi vale l'indirizzo salvato.
        assertEquals("http://c.example/get.php", Xui.apiUrlFor(lista(null, user = null, url = "http://c.example/get.php"), emptyList()))
    }

    @Test
    fun lAzioneAggiungeLaCategoriaTranneTutti() {
        val api = "http://a.example/player_api.php?username=u&password=p"
        assertEquals("$api&action=get_live_streams", Xui.urlAzione(api, "get_live_streams", "tutti"))
        assertEquals("$api&action=get_live_streams", Xui.urlAzione(api, "get_live_streams", null))
        assertEquals("$api&action=get_vod_streams&category_id=1%202", Xui.urlAzione(api, "get_vod_streams", "1 2"))
    }

    @Test
    fun iFlussiUsanoIlServerDelPannello() {
        val info = ServerInfo("https", "s.example", "443")
        // A slash in the password is encoded too, as %2F.
        assertEquals("https://s.example:443/movie/u/p%2F/7.mkv", Xui.urlDelFilm(info, "u", "p/", "7", "mkv"))
        // A blank extension gives mp4.
        assertEquals("https://s.example:443/series/u/p/9.mp4", Xui.urlDellEpisodio(info, "u", "p", "9", " "))
        // normDns trims, lowercases the whole address and drops the trailing slash.
        assertEquals("http://x.example", Xui.normDns(" HTTP://X.example/ "))
    }
}
