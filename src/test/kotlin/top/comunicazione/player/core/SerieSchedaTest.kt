/*
 * Checks SerieScheda.Stato, the state of the classic-style series page. It is built from a season
 * map whose episodes are unsorted, with "2" as the current season and flags for trailer and
 * versions. ok() returns an Azione that depends on zona and may change the season, the dropdown or
 * the episode indices, so each test sets zona and the indices before calling it.
 */
package top.comunicazione.player.core

import org.junit.Assert.assertEquals
import org.junit.Test

/** La scheda di una serie (stile classico): cosa fa OK in ogni zona, le stagioni e i tasti. */
class SerieSchedaTest {
    private fun ep(id: String, stagione: String, n: Int) = Episodio(id, id, stagione, n, null, null, null, null, null)

    private val stagioni = mapOf(
        "10" to listOf(ep("c", "10", 1)),
        "2" to listOf(ep("b2", "2", 2), ep("b1", "2", 1)),
        "1" to listOf(ep("a1", "1", 1)),
    )

    private fun stato(trailer: Boolean = false, versioni: Boolean = false) =
        SerieScheda.Stato(stagioni, "2", trailer, versioni) { 0 }

    @Test
    fun leStagioniInOrdineNumericoEGliEpisodiPerNumero() {
        val s = stato()
        // Seasons are sorted as numbers, so "10" comes after "2" and not before it.
        assertEquals(listOf("1", "2", "10"), s.stagioniOrdinate)
        // The current season's episodes come sorted by episode number.
        assertEquals(listOf("b1", "b2"), s.episodi.map { it.id })
    }

    @Test
    fun iTastiHannoVersioneETrailerSoloSeCiSono() {
        // With neither a trailer nor versions, only the three fixed buttons appear.
        assertEquals(listOf(SerieScheda.Tasto.PLAY, SerieScheda.Tasto.STAGIONE, SerieScheda.Tasto.CUORE), stato().tasti)
        // With versions, VERSIONE comes first; with only a trailer, TRAILER is third, after PLAY
        // and STAGIONE.
        assertEquals(SerieScheda.Tasto.VERSIONE, stato(trailer = true, versioni = true).tasti.first())
        assertEquals(SerieScheda.Tasto.TRAILER, stato(trailer = true).tasti[2])
    }

    @Test
    fun laTendinaCambiaStagioneERipartedalPrimoEpisodio() {
        val s = stato()
        s.zona = SerieScheda.Zona.TASTI
        s.indiceTasto = s.tasti.indexOf(SerieScheda.Tasto.STAGIONE)
        s.indiceEpisodio = 1
        assertEquals(SerieScheda.Azione.APRI_TENDINA, s.ok())
        // La tendina si apre sulla stagione in corso.
        assertEquals(1, s.indiceTendina)
        assertEquals(SerieScheda.Azione.CHIUDI_TENDINA, s.ok())
        // Closing on the same season keeps the episode index at 1.
        assertEquals(1, s.indiceEpisodio)
        s.ok()
        s.indiceTendina = 2
        // Index 2 picks season "10", which changes the season and resets the episode index to 0.
        assertEquals(SerieScheda.Azione.STAGIONE_CAMBIATA, s.ok())
        assertEquals("10", s.stagione)
        assertEquals(0, s.indiceEpisodio)
    }

    @Test
    fun okChiudePrimaLaTramaEPlaySoloSuUnEpisodioCheCe() {
        val s = stato()
        s.zona = SerieScheda.Zona.LEGGI
        assertEquals(SerieScheda.Azione.APRI_MODALE, s.ok())
        s.zona = SerieScheda.Zona.EPISODI
        // While the plot modal is open, the next OK only closes it and brings the zone back to
        // LEGGI.
        assertEquals(SerieScheda.Azione.CHIUDI_MODALE, s.ok())
        assertEquals(SerieScheda.Zona.LEGGI, s.zona)
        s.zona = SerieScheda.Zona.EPISODI
        s.indiceEpisodio = 5
        // Season "2" has only two episodes, so index 5 gives nothing to play.
        assertEquals(SerieScheda.Azione.NESSUNA, s.ok())
        s.indiceEpisodio = 1
        assertEquals(SerieScheda.Azione.PLAY, s.ok())
    }
}
