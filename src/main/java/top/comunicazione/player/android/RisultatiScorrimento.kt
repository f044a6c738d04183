/*
 * Scrolls the results list to the focused row, only in row layout and only when there are rows.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.lazy.LazyListState
import kotlin.coroutines.cancellation.CancellationException
import top.comunicazione.player.core.CercaStato
import top.comunicazione.player.core.Titolo

// Porta in vista la riga dei risultati a fuoco.
suspend fun scorriRisultati(inRighe: Boolean, righe: List<List<Titolo?>>, lista: LazyListState, stato: CercaStato) {
    if (inRighe && righe.isNotEmpty()) try {
        // The row index is clamped, so with 3 rows a riga of 5 scrolls to index 2.
        lista.animateScrollToItem(stato.riga.coerceIn(0, righe.size - 1))
    } catch (e: CancellationException) { throw e } catch (_: Exception) {}
}
