/*
 * Drives poster preloading for one row under its key in `Locandine.precarica`. While the row has
 * focus, one coroutine asks for every index from the focused column to the last visible item. A
 * second coroutine follows scrolling. During a scroll it asks for five cells ahead in the scroll
 * direction, and once the scroll stops it asks for cells on both sides. Row size and mapper sit in
 * state refreshed by `SideEffect`, so the long-running collectors read current values.
 */
package top.comunicazione.player.android

import android.annotation.SuppressLint
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import top.comunicazione.player.core.Precarica
import top.comunicazione.player.core.Titolo
import top.comunicazione.player.core.Vod

@SuppressLint("FlowOperatorInvokedInComposition")
@Composable
fun PrecaricaRiga(
    chiave: String,
    misurata: Boolean,
    aFuoco: Boolean,
    elenco: List<Titolo>,
    lista: LazyListState,
    colonna: () -> Int,
    larghezza: Int,
    altezza: Int,
) {
    val totale = elenco.size
    // The index-to-entry mapper is rebuilt only when the list, the measured flag or the size
    // changes. Its null results are dropped before each request.
    val idOra = remember(elenco, misurata, larghezza, altezza) { ImmaginiLambda2(elenco, misurata, larghezza, altezza) }
    var n by remember { mutableStateOf(totale) }
    var voceOra by remember { mutableStateOf(idOra) }
    SideEffect {
        n = totale
        voceOra = idOra
    }
    // Lettura della riga che ha il fuoco.
    LaunchedEffect(aFuoco, chiave) {
        if (!aFuoco) {
            // Riga senza fuoco: la sua lettura si lascia.
            Locandine.precarica.lascia(chiave)
            return@LaunchedEffect
        }
        snapshotFlow {
            val fuoco = colonna()
            // With nothing visible, the range shrinks to the focused column. The filter keeps
            // indices inside the row: fuoco 3, ultimo 7 and n 5 give 3 and 4.
            val ultimo = lista.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: fuoco
            (fuoco..ultimo).filter { it in 0 until n }
        }.collect { indici ->
            Locandine.precarica.chiedi(chiave, indici.mapNotNull { voceOra(it) })
        }
    }
    LaunchedEffect(lista, chiave) {
        var mossa = false
        var primoPrima = -1
        var ultimoPrima = -1
        var avanti = true
        snapshotFlow {
            val visibili = lista.layoutInfo.visibleItemsInfo
            Triple(
                lista.isScrollInProgress,
                if (n > 0 && visibili.isNotEmpty()) visibili.first().index else -1,
                if (visibili.isEmpty()) -1 else visibili.last().index,
            )
        }.collect { (scorre, primo, ultimo) ->
            if (primo < 0) return@collect
            if (primoPrima >= 0) {
                avanti = when {
                    // Growth of either edge counts as forward, and shrinking counts as backward.
                    // Unchanged edges keep the last direction.
                    primo > primoPrima || ultimo > ultimoPrima -> true
                    primo < primoPrima || ultimo < ultimoPrima -> false
                    else -> avanti
                }
            }
            // Computed before the previous edges are overwritten.
            val cambio = primo != primoPrima || ultimo != ultimoPrima
            primoPrima = primo
            ultimoPrima = ultimo
            val da: Iterable<Int> = if (scorre) {
                // In corsa: cinque celle nel verso dello scorrimento.
                mossa = true
                // While scrolling, a request is made only when an edge actually moved.
                if (!cambio) return@collect
                val tot = n
                when {
                    tot <= 0 || ultimo < primo -> emptyList()
                    // With ultimo 8 and tot 11, this gives 9 and 10.
                    avanti -> (ultimo + 1..ultimo + 5).filter { it < tot }
                    else -> (primo - 1 downTo primo - 5).filter { it >= 0 }
                }
            } else {
                // Ferma dopo una corsa: cinque celle per parte, alternate.
                if (!mossa) return@collect
                val tot = n
                if (tot > 0 && ultimo >= primo)
                    // Both ranges go to `Vod.alterni` along with the total.
                    Vod.alterni(tot, ultimo + 1..ultimo + 5, primo - 1 downTo primo - 5)
                else
                    emptyList()
            }
            Locandine.precarica.chiedi(chiave, da.mapNotNull { voceOra(it) })
        }
    }
}
