package top.comunicazione.player.android

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import top.comunicazione.player.core.XxxFilm
import top.comunicazione.player.core.XxxStato

suspend fun xxxFilmPaginaSpostamenti(
    lr: LazyListState,
    applicazione: Applicazione,
    stato: XxxStato,
    function: (Int) -> Unit,
    programmatico: MutableState<Boolean>,
) {
    // Holds the previous `inCorso` value, so only the moving-to-stopped edge acts.
    var eraInCorso = false
    androidx.compose.runtime.snapshotFlow {
        // Movimento, riquadri visibili e larghezza della riga.
        Triple(lr.isScrollInProgress, lr.layoutInfo.visibleItemsInfo.map { XxxFilm.Tessera(it.index, it.offset, it.size) }, lr.layoutInfo.viewportSize.width)
    }.collect {
        // Quando il carosello passa da "in movimento" a "fermo", seleziona la categoria del
        // riquadro piu' vicino al centro. Dopo uno scorrimento programmatico azzera solo il flag.
        val (inCorso, tessere, larghezzaRiga) = it
        if (eraInCorso && !inCorso) {
            if (programmatico.value) {
                programmatico.value = false
            } else {
                // This picks the tile whose centre is closest to the row centre, using integer
                // division. Example: larghezza 200, offset 300, row width 1000 gives |100 + 300 -
                // 500| = 100.
                val firstOrNull = tessere.minByOrNull { item ->
                    Math.abs(
                        item.larghezza / 2
                                + item.offset - larghezzaRiga / 2
                    )
                }
                // With no tiles, indice is -1. It is logged but never selected.
                val indice = firstOrNull?.indice ?: -1
                applicazione.azione("xxx", "carosello fermo ${indice}")
                // Reselecting the pill that is already active is skipped.
                if (indice >= 0 && indice != stato.pillola) {
                    function(indice)
                }
            }
        }
        eraInCorso = inCorso
    }
}
