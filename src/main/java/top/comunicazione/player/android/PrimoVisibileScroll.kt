/*
 * Mirrors the grid's first visible item index into primoVisibileDelegate, suspending until
 * cancelled because snapshotFlow keeps emitting on each change.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.snapshotFlow

suspend fun primoVisibileScroll(
    gs: LazyGridState,
    primoVisibileDelegate: MutableIntState
) {
    // tiene traccia di quale tessera è in cima
    snapshotFlow { gs.firstVisibleItemIndex to gs.firstVisibleItemScrollOffset }
        .collect(PrimoVisibileCollector(primoVisibileDelegate))
}
