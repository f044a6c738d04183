package top.comunicazione.player.android

import androidx.compose.foundation.lazy.LazyListState

import kotlin.collections.ArrayList

import top.comunicazione.player.core.HomeStato

/** Se ci sono righe e il fuoco non è sulle righe, scorre alla prima voce e azzera la riga scelta. */
internal suspend fun cercaTvScorriRighe(
    righe: ArrayList<*>,
    stato: HomeStato,
    lista: LazyListState,
) {
    // Nothing happens when there are no rows or when focus is already on the rows.
    if (righe.isEmpty() || stato.zona == HomeStato.Zona.RIGHE) return
    lista.scrollToItem(0)
    // The zone is read again after the suspending scroll, because it can change while the scroll
    // is in progress.
    if (stato.zona != HomeStato.Zona.RIGHE) {
        stato.riga = 0
        stato.rigaId = null
    }
}
