/*
 * Fills a lazy grid with one cell per row of the row list. When the list is empty, it first adds a
 * single "vuota" placeholder that spans the whole line. Keys, content types and cell content are
 * all built from one read of the list.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.MutableState

import kotlin.Pair

import top.comunicazione.player.core.TerzaVetrinaStato
import top.comunicazione.player.core.Vetrine
import top.comunicazione.player.core.VisualizzaTuttoStato

private class PaginaVisualizzaTuttoGrigliaLambda2(
    private val lista: MutableState<List<TerzaVetrinaStato.Riga>>,
    private val episodio: MutableState<EpisodioId?>,
    private val selezionato: MutableState<Int>,
    private val stato: VisualizzaTuttoStato,
    private val touch: Boolean,
    private val indice: Int,
    private val altroIndice: Int,
    private val app: Applicazione,
    private val etichette: Vetrine.Etichette,
    private val coppia: Pair<Int, DimensioneCard>,
    private val flag: Boolean,
    private val ids: Set<ContenutoId>,
    private val fuoco: MutableState<ContenutoId?>,
) : kotlin.jvm.functions.Function1<LazyGridScope, kotlin.Unit> {
    override operator fun invoke(it: LazyGridScope) {
        if (lista.value.isEmpty()) {
            // maxLineSpan makes the placeholder fill a full grid line whatever the column count
            // is.
            it.item(key = "vuota", span = { GridItemSpan(maxLineSpan) }) { GrigliaVuota(episodio, selezionato) }
        }
        // The list is read once, so count, key, content type and cell all use the same snapshot;
        // with an empty list, count is 0 and only the placeholder appears.
        val items = lista.value; it.items(count = items.size, key = ChiaveRigaTutto(items), contentType = TipoRigaTutto(items), itemContent = CellaRigaTutto(items, stato, touch, indice, altroIndice, app, etichette, coppia, flag, ids, fuoco))
    }
}
