/*
 * Asks `Locandine.precaricaVicine` to preload `passo` entries near the first visible cell of the
 * column whose id is not yet in `caricate`. It recomputes whenever that cell changes. The
 * direction of travel comes from comparing successive first cells and decides which side the
 * window sits on. The request lives under the key "colonna-telefono" and is released when the
 * composable leaves.
 */
package top.comunicazione.player.android

import android.annotation.SuppressLint
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import top.comunicazione.player.core.Precarica

@SuppressLint("FlowOperatorInvokedInComposition")
@Composable
internal fun PrecaricaColonnaTelefono(
    colonna: LazyListState,
    caricate: Map<String, *>,
    id: (Int) -> String?,
    titoli: (Int, Int, Int) -> Precarica.Voce?,
    passo: Int,
    rientro: Int,
    w: Int,
    h: Int,
) {
    // The lambdas are held in state and refreshed by `SideEffect`, so the collector, started once,
    // always calls the latest ones.
    var idOra by remember { mutableStateOf(id) }
    var titoliOra by remember { mutableStateOf(titoli) }
    SideEffect {
        idOra = id
        titoliOra = titoli
    }
    DisposableEffect(Unit) {
        onDispose { Locandine.precaricaVicine.lascia("colonna-telefono") }
    }
    LaunchedEffect(Unit) {
        var primoPrima = -1
        var avanti = true
        snapshotFlow {
            // Prima cella visibile la cui locandina non è ancora tra le caricate.
            colonna.layoutInfo.visibleItemsInfo
                .firstOrNull { idOra(it.index) !in caricate }
                ?.index ?: -1
        }.collect { primo ->
            if (primo < 0 || primo == primoPrima) return@collect
            // On the first cell seen there is nothing to compare with, so the direction stays
            // forward.
            if (primoPrima >= 0) {
                avanti = primo > primoPrima
            }
            primoPrima = primo
            // With primo 10, rientro 2 and passo 4, forward asks for 12..15 and backward for 5..8.
            // Negative indices are then dropped.
            val da = if (avanti) primo + rientro else primo - rientro - passo + 1
            val voci = (da until da + passo).mapNotNull { i ->
                if (i >= 0) titoliOra(i, w, h) else null
            }
            Locandine.precaricaVicine.chiedi("colonna-telefono", voci)
        }
    }
}
