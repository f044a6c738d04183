package top.comunicazione.player.android

import androidx.compose.foundation.lazy.LazyListState

// Porta in vista l'elemento a fuoco, lasciando visibile quello precedente.
suspend fun scorriARiga(aFuoco: Boolean, n: Int, st: LazyListState, colonna: Int) {
    // Targets the item before colonna (3 gives 2, 0 stays 0); scroll exceptions are ignored.
    if (aFuoco && n > 0) try { st.animateScrollToItem((colonna - 1).coerceAtLeast(0)) } catch (_: Exception) {}
}
