/*
 * Chooses what a page of the lower panel pager shows, and holds the state and callbacks that both
 * of its lists need.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable

import top.comunicazione.player.core.Correlati
import top.comunicazione.player.core.Episodio
import top.comunicazione.player.core.Titolo

// Pagina del quadro inferiore: pagina 0 episodi, le altre correlati.
class QuadroInferiore(val app: Applicazione, val titolo: Titolo, val stagioni: Map<String, List<Episodio>>, val chiaviStagioni: List<String>, val stagioneScelta: Int, val listaEpisodi: LazyListState, val apriTendina: () -> Unit, val azioni: AzioniScheda, val scelti: List<Correlati.Correlato>, val lista: LazyListState) {
    @Composable
    fun invoke(pageScope_lacerare: PagerScope, page: Int) {
        // Page 0 gets the chosen season's episode list with the episode and download actions.
        // Every other page index shows the related titles with the related action.
        if (page == 0) ListaEpisodi(app, titolo, stagioni, chiaviStagioni, stagioneScelta, listaEpisodi, apriTendina, azioni.episodio, azioni.scaricaEpisodio) else ListaCorrelati(scelti, lista, azioni.correlato)
    }
}
