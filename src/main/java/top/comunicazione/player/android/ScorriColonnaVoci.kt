package top.comunicazione.player.android

import androidx.compose.foundation.lazy.LazyListState

/**
 * Porta la colonna sulla voce `indice` quando la sua zona è attiva e ha voci;
 * `raffica` fornisce il valore passato a [scorriAlFuoco].
 */
internal suspend fun scorriColonnaVoci(
    inZona: Boolean, voci: List<*>, ls: LazyListState, indice: Int,
    raffica: () -> Boolean,
) {
    if (inZona && voci.isNotEmpty()) {
        // raffica is called only when the zone is active and has items, so it is never evaluated
        // otherwise.
        val anim = raffica()
        scorriAlFuoco(ls, indice, anim)
    }
}

/** Porta la lista sulla voce [indice]: durante una raffica di tasti salta, altrimenti scorre animata. */
suspend fun scorriAlFuoco(ls: LazyListState, indice: Int, raffica: Boolean) {
    if (raffica) ls.scrollToItem(indice) else ls.animateScrollToItem(indice)
}
