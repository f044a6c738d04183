package top.comunicazione.player.android

import androidx.compose.foundation.lazy.LazyListState
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.RigheHome

/**
 * Effetto di [ContenutoCerca]: se ci sono righe e il fuoco non è sulle righe,
 * la lista si riporta in cima e la selezione sulla prima riga.
 */
private suspend fun scorriRigheCerca(
    righe: List<RigheHome.Riga>,
    stato: HomeStato,
    lista: LazyListState,
) {
    if (righe.isEmpty()) return
    if (stato.zona == HomeStato.Zona.RIGHE) return
    // Reached only with rows present and focus outside them; the selection then points at row zero
    // with no id.
    lista.scrollToItem(0)
    if (stato.zona != HomeStato.Zona.RIGHE) {
        stato.riga = 0
        stato.rigaId = null
    }
}
