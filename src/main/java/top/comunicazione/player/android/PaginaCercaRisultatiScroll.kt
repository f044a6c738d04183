package top.comunicazione.player.android

import androidx.compose.foundation.lazy.LazyListState

/**
 * Riporta in testa la lista di ricerca quando ci sono righe e [inRighe] è falso.
 * Gli errori dello scorrimento vengono ignorati.
 */
internal suspend fun scorriInTesta(righe: List<*>, inRighe: Boolean, lista: LazyListState) {
    if (righe.isNotEmpty() && !inRighe) {
        // Any scroll failure is dropped, so callers never see an exception.
        try { lista.scrollToItem(0) } catch (_: Exception) { /* ignorato */ }
    }
}
