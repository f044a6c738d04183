package top.comunicazione.player.android

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import top.comunicazione.player.core.Titolo
import top.comunicazione.player.core.VisualizzaTuttoStato

/** Calcola la prossima pagina da richiedere insieme all'ultima fallita; null se non serve caricare. */
internal class PaginaFlowLambda(
    private val touch: Boolean,
    private val gs: LazyGridState,
    private val stato: VisualizzaTuttoStato,
    private val colonne: Int,
    private val caricando: MutableState<Boolean>,
    private val paginaState: MutableIntState,
    private val pagineState: MutableIntState,
    private val titoliState: MutableState<List<Titolo>>,
    private val fallita: MutableIntState,
) : () -> Pair<Int, Int>? {
    override fun invoke(): Pair<Int, Int>? {
        val li = gs.layoutInfo
        // With no visible items, such as before the first layout, nothing loads.
        val ultimoVisibile = li.visibleItemsInfo.lastOrNull()?.index ?: return null
        val totale = titoliState.value.size
        // E.g. with 30 titles and 3 columns, loading starts once index 27 is visible.
        return when {
            caricando.value -> null
            // With both counters at 0, nothing is requested.
            paginaState.intValue >= pagineState.intValue -> null
            // Carica solo quando l'utente vede l'ultima riga della griglia.
            ultimoVisibile < totale - colonne -> null
            else -> Pair(paginaState.intValue + 1, fallita.intValue)
        }
    }
}
