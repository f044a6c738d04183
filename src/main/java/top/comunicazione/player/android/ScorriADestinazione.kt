package top.comunicazione.player.android

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import top.comunicazione.player.core.GuidaElenco

// Porta la lista alla riga della categoria di destinazione, se è già tra le righe caricate.
internal fun scorriADestinazione(
    elenco: GuidaElenco,
    righe: ArrayList<GuidaElenco.Riga>,
    ls: LazyListState,
    destinazione: MutableState<String?>,
) {
    // Without a pending destination there is nothing to do.
    val id = destinazione.value ?: return
    val indice = righe.indexOfFirst { it.categoria.id == id }
    // indexOfFirst gives -1 while the target row is not loaded yet; the destination stays set so a
    // later call can retry.
    if (indice >= 0) {
        ls.requestScrollToItem(indice)
        // Nulla da caricare prima della destinazione: il salto è concluso.
        if (elenco.primaDi(id) == null) {
            destinazione.value = null
        }
    }
}
