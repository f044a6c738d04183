/*
 * Tests LiveStato, the live TV screen state, which is built from lambdas for the server, the
 * credentials, the favourites and history lists, a favourite toggle and a history push. The toggle
 * removes a channel with the same streamId and returns false, or adds it and returns the result of
 * add. History pushes put the newest channel at the front. caricaCanali gives each category three
 * channels, so the tests can cover column order, preview URLs, the OK long press, wrap-around
 * zapping and the PIN prompt.
 */
package top.comunicazione.player.core

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class LiveStatoTest {
    private val notizie = Categoria("1", "Notizie")
    private val adulti = Categoria("9", "XXX Adulti")
    /**
     * Category defaults to "1". A non-null diretto is a direct file URL used instead of the server
     * stream.
     */
    private fun canale(id: String, cat: String = "1", diretto: String? = null) = Canale(id, "Canale $id", null, diretto, cat, "Canale $id")

    private val preferiti = ArrayList<Canale>()
    private val cronologia = ArrayList<Canale>()
    private val stato = LiveStato(
        { ServerInfo("http", "pannello.example", "8080") },
        { "utente uno" to "pwd" },
        { preferiti },
        { cronologia },
        { c -> if (preferiti.removeAll { it.streamId == c.streamId }) false else preferiti.add(c) },
        { c -> cronologia.add(0, c) },
    ).also { s -> s.caricaCanali = { id -> listOf(canale("${id}01", id), canale("${id}02", id), canale("${id}03", id)) } }

    @Test
    fun leColonneMettonoInTestaCronologiaEPreferitiETuttiInCodaSenzaLeAdulteNelModerno() {
        stato.imposta(arrayListOf(adulti, notizie))
        // Category 9 is left out of the column here. History and favourites lead and tutti comes
        // last.
        assertEquals(listOf("cronologia", "preferiti", "1", "tutti"), stato.categorie.map { it.id })
        // Virtual lists empty: the first category that asks no PIN opens, with the focus on its list.
        assertEquals("1", stato.categoriaAttiva)
        assertEquals(LiveStato.Zona.LISTA, stato.zona)

        // Classic style: the adult category stays in the column, behind the PIN; a watched channel opens the history.
        stato.stileModerno = { false }
        stato.chiedePin = { true }
        cronologia.add(canale("101"))
        // With the classic style, category 9 stays in the column in the order it was given, before
        // 1. Its PIN requirement is reported by conPin.
        stato.imposta(arrayListOf(adulti, notizie))
        assertEquals(listOf("cronologia", "preferiti", "9", "1", "tutti"), stato.categorie.map { it.id })
        // The history is no longer empty, so the first column, cronologia, becomes the active one.
        assertEquals("cronologia", stato.categoriaAttiva)
        assertEquals(true, stato.conPin("9"))
    }

    @Test
    fun lAnteprimaApreIlFlussoLiveDelServerOIlMp4DirettoESegnaLaCronologiaSoloFuoriDalleAdulte() {
        val url = ArrayList<String>()
        stato.suAnteprima = { _, u -> url.add(u) }
        stato.imposta(arrayListOf(adulti, notizie))
        stato.anteprima(canale("42"), true)
        stato.formatoFlusso = { "ts" }
        stato.anteprima(canale("43", diretto = "https://cdn.example/film.MP4?x=1"), true)
        stato.anteprima(canale("44", "9"), true)
        // A server channel gets the live path with the user name URL-encoded (the space becomes
        // %20) and .m3u8 by default. It gets .ts once formatoFlusso says "ts". The direct .MP4
        // link is used exactly as given, query string included.
        assertEquals(listOf("http://pannello.example:8080/live/utente%20uno/pwd/42.m3u8", "https://cdn.example/film.MP4?x=1",
            "http://pannello.example:8080/live/utente%20uno/pwd/44.ts"), url)
        // 44 is in adult category 9, so it is not added to the history. Each push goes to the
        // front, so 43 comes before 42.
        assertEquals(listOf("43", "42"), cronologia.map { it.streamId })
    }

    @Test
    fun okTenutoMezzoSecondoCommutaIlPreferitoUnaVoltaEIlToccoSulCanaleInAnteprimaVaASchermoIntero() {
        stato.imposta(arrayListOf(notizie))
        // The presses at 1000 and 1300 make a 300 ms hold, which is too short. At 1500 the hold
        // reaches 500 ms and the favourite toggles once. The repeat at 1900 does not toggle it
        // again.
        stato.okPremuto(1_000, false)
        stato.okPremuto(1_300, true)
        assertEquals(emptyList<Canale>(), preferiti)
        stato.okPremuto(1_500, true)
        stato.okPremuto(1_900, true)
        stato.okRilasciato()
        assertEquals(listOf("101"), preferiti.map { it.streamId })
        assertEquals(setOf("101"), stato.idsPreferiti())
        // A long press is no tap: nothing is previewed.
        assertNull(stato.inAnteprima)

        // A short press and release previews the selected channel, index 0, which is 101.
        stato.okPremuto(2_000, false); stato.okRilasciato()
        assertEquals("101", stato.inAnteprima?.streamId)
        stato.giu()
        stato.okPremuto(3_000, false); stato.okRilasciato()
        assertEquals("102", stato.inAnteprima?.streamId)
        // OK on the channel that is already in preview goes to full screen instead of previewing
        // again.
        stato.okPremuto(4_000, false); stato.okRilasciato()
        assertEquals(true, stato.schermoIntero)
        // Back first leaves full screen and returns true, keeping the list position at 1.
        assertEquals(true, stato.indietro())
        assertEquals(false, stato.schermoIntero)
        assertEquals(1, stato.indiceLista)

        // Held on a category, OK opens it and toggles no favourite in the list that opens.
        stato.zona = LiveStato.Zona.CATEGORIE
        stato.indiceCategoria = stato.categorie.indexOfFirst { it.id == "1" }
        // A 600 ms hold on a category only opens it. The favourites stay as they were.
        stato.okPremuto(5_000, false); stato.okPremuto(5_600, true); stato.okRilasciato()
        assertEquals("1", stato.categoriaAttiva)
        assertEquals(listOf("101"), preferiti.map { it.streamId })
    }

    @Test
    fun loZappingGiraInTondoEChiedeIlPinSuiCanaliAdulti() {
        stato.stileModerno = { false }
        stato.imposta(arrayListOf(notizie, adulti))
        // Opens category 1 at index 2 and previews 103, the last channel.
        stato.vaiA("1", 2)
        stato.anteprima(stato.lista[2], true)
        // Zapping forward from the last channel wraps to the first, and zapping back from the
        // first wraps to the last.
        stato.zap(1)
        assertEquals("101", stato.inAnteprima?.streamId)
        stato.zap(-1)
        assertEquals("103", stato.inAnteprima?.streamId)

        val pin = ArrayList<() -> Unit>()
        stato.chiedePin = { true }
        stato.suPin = { pin.add(it) }
        stato.vaiA("9", 0)
        stato.anteprima(stato.lista[0], true)
        // The target is an adult channel and chiedePin is true, so the preview stays on 901 and
        // the move is handed to suPin as a callback.
        stato.zap(1)
        assertEquals("901", stato.inAnteprima?.streamId)
        // Exactly one PIN request was made. Running its callback performs the zap to 902.
        pin.single()()
        assertEquals("902", stato.inAnteprima?.streamId)
    }
}
