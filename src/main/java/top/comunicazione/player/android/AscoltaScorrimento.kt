package top.comunicazione.player.android

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.CoroutineScope

// Osserva lo stato della lista e aggiorna la destinazione di conseguenza.
internal suspend fun CoroutineScope.ascoltaScorrimento(ls: LazyListState, destinazione: MutableState<String?>) {
    // Any scroll clears the destination, so scorriADestinazione stops retrying and the loading
    // indicator is removed.
    snapshotFlow { ls.isScrollInProgress }.collect { scorre ->
        if (scorre) destinazione.value = null
    }
}
