package top.comunicazione.player.android

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.flow.first

// Corpo del LaunchedEffect che porta la categoria a fuoco dentro il riquadro. Aspetta che la lista
// abbia contenuto e poi scorre SOLO se la voce non è già tutta visibile.
internal suspend fun scorriCategoriaInVista(
    lsCategorie: LazyListState,
    categoriaInVista: MutableIntState,
    caricando: MutableState<Boolean>
) {
    val ind = categoriaInVista.intValue
    if (ind < 0 || caricando.value) return
    // This waits until the list has items, because before the first layout every entry would look
    // off-screen.
    val info = snapshotFlow { lsCategorie.layoutInfo }
        .first { it.totalItemsCount > 0 }
    val voce = info.visibleItemsInfo.find { it.index == ind }
    val giàVisibile = voce != null &&
        voce.offset >= info.viewportStartOffset &&
        voce.offset + voce.size <= info.viewportEndOffset
    if (!giàVisibile) {
        lsCategorie.scrollToItem(ind, 0)
    }
    // Setting -1 consumes the request; the early return leaves it pending.
    categoriaInVista.intValue = -1
}
