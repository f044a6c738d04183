package top.comunicazione.player.android

import androidx.compose.foundation.lazy.LazyListState
import kotlin.coroutines.cancellation.CancellationException

/**
 * Riporta in testa la lista di ricerca quando ci sono righe e [inRighe] è falso.
 * Gli errori dello scorrimento vengono ignorati.
 */
internal suspend fun scorriInTesta(righe: List<*>, inRighe: Boolean, lista: LazyListState) {
    if (righe.isNotEmpty() && !inRighe) {
        // Any scroll failure is dropped; cancellation is still passed on to the caller.
        try { lista.scrollToItem(0) } catch (e: CancellationException) { throw e } catch (_: Exception) { /* ignorato */ }
    }
}
