/*
 * Drives `ArchivioModernoStato`, the archive browser state, without a server. Day loads go through
 * the replaceable `carica` callback and playback through `suRiproduci`, so each test can record
 * exactly what was requested. The first test covers how days are built, error and retry, the
 * five-minute cache and choosing the on-air programme from the clock. The second walks the zones
 * with `ok` and `giu` and checks that only playable programmes reach playback.
 */
package top.comunicazione.player.core

import org.junit.Assert.assertEquals
import org.junit.Test
import top.comunicazione.player.core.ArchivioServer.Etichetta
import top.comunicazione.player.core.ArchivioServer.Programma
import top.comunicazione.player.core.ArchivioServer.Stato

class ArchivioModernoStatoTest {
    /**
     * Seconds, not milliseconds; every programme time is an offset from this.
     */
    private val adesso = System.currentTimeMillis() / 1000
    /**
     * `da` and `a` are second offsets from `adesso`. The trailing nulls fill the fields these
     * tests don't read.
     */
    private fun programma(titolo: String, da: Long, a: Long, stato: Stato, riproducibile: Boolean = true) =
        Programma(titolo, adesso + da, adesso + a, stato, riproducibile, null, null, null, null, null, null)

    @Test
    fun unCanaleApreISuoiGiorniDArchivioFinoAUnaSettimanaEOggiColProgrammaInOnda() {
        val letti = ArrayList<Pair<String, String>>()
        var risposta: ArrayList<Programma>? = null
        val stato = ArchivioModernoStato(Orologio())
        // Each request is logged as (channel id, day). While `risposta` is null the callback
        // returns null, which the state shows as "errore".
        stato.carica = { s, g -> letti.add(s to g); risposta?.let { ArchivioServer.GiornoRisposta(s, null, g, 3, null, it) } }
        val canale = ArchivioServer.Canale("101", "Canale 101", null, 3, null, true)
        stato.categorie = listOf(ArchivioServer.Categoria("1", "Notizie", listOf(canale)))

        // A failed day shows the error and is read again when reopened.
        stato.apriCanale(canale)
        // With 3 passed to `Canale`, there are eleven days from scarto -3 to 7. Indices 2 to 4 are
        // yesterday, today and tomorrow.
        assertEquals((-3..7).toList(), stato.giorni.map { it.scarto })
        assertEquals(listOf(Etichetta.IERI, Etichetta.OGGI, Etichetta.DOMANI), stato.giorni.subList(2, 5).map { it.etichetta })
        assertEquals(Etichetta.OGGI, stato.giornoAperto?.etichetta)
        assertEquals("errore", stato.statoEventi)

        // "b" started an hour ago and ends in ten minutes, so at index 1 it is the one on air.
        risposta = arrayListOf(programma("a", -7200, -3600, Stato.PASSATO), programma("b", -3600, 600, Stato.FUTURO), programma("c", 600, 4200, Stato.FUTURO))
        stato.apriGiorno(stato.giornoAperto)
        assertEquals("lista", stato.statoEventi)
        // The clock moves "b" on air though the server still said FUTURO.
        assertEquals(1, stato.indiceEvento)
        // Within five minutes the same day comes from the cache.
        stato.apriGiorno(stato.giornoAperto)
        // Only two reads happen, the failed one and the successful one; the third open was served
        // from the cache.
        assertEquals(2, letti.size)
        assertEquals("101", letti.last().first)
        assertEquals(stato.giornoAperto?.g, letti.last().second)

        risposta = arrayListOf(programma("x", -9000, -8000, Stato.PASSATO), programma("y", -8000, -7000, Stato.FUTURO), programma("z", 3600, 7200, Stato.FUTURO))
        // Day index 0 has scarto -3. "y" ended 7000 s ago and "z" is still ahead, so index 1 ("y")
        // is chosen.
        stato.apriGiorno(stato.giorni[0])
        // No programme on air: the last past one before the future ones.
        assertEquals(1, stato.indiceEvento)
        // The clock never rolls a PASSATO back.
        assertEquals(Stato.PASSATO, ArchivioServer.statoAdesso(programma("p", 10, 20, Stato.PASSATO), adesso))
    }

    @Test
    fun okSuUnProgrammaRiproduceSoloQuelliRegistrati() {
        val riprodotti = ArrayList<String>()
        val stato = ArchivioModernoStato(Orologio())
        val canale = ArchivioServer.Canale("101", "Canale 101", null, 1, null, true)
        stato.categorie = listOf(ArchivioServer.Categoria("1", "Notizie", listOf(canale)))
        stato.carica = { s, g -> ArchivioServer.GiornoRisposta(s, null, g, 1, null,
            arrayListOf(programma("registrato", -7200, -3600, Stato.PASSATO), programma("senza archivio", -3600, -60, Stato.PASSATO, false))) }
        stato.suRiproduci = { p, c -> riprodotti.add(p.titolo + "@" + c.id) }
        // Each `ok` goes one zone deeper: CANALI, then GIORNI, then EVENTI.
        stato.ok()
        assertEquals(ArchivioModernoStato.Zona.CANALI, stato.zona)
        stato.ok()
        assertEquals(ArchivioModernoStato.Zona.GIORNI, stato.zona)
        stato.ok()
        assertEquals(ArchivioModernoStato.Zona.EVENTI, stato.zona)
        stato.indiceEvento = 0
        // At index 0, "registrato" plays. `giu` then moves to the unplayable programme, so the
        // second `ok` records nothing.
        stato.ok()
        stato.giu()
        stato.ok()
        assertEquals(listOf("registrato@101"), riprodotti)
    }
}
