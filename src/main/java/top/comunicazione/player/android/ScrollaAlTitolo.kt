package top.comunicazione.player.android

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

suspend fun scrollaAlTitolo(
    touch: Boolean,
    gs: LazyGridState,
    elenco: TitoliOrdinati,
    zonaCategorie: MutableState<Boolean>,
    iTit: MutableIntState
) {
    // Posizionamento per TITOLO ATTIVO: la griglia arriva alla tessera di
    // "iTit" (solo scroll). Si salta se sto scrollando di TOCCO (non
    // interferisco col mio dito) o se sono sulla zona categorie.
    if (touch || zonaCategorie.value) return
    // animateScrollToItem solo con indice validato dentro i bordi.
    val t = iTit.intValue
    // A negative or too-large iTit leaves the grid where it is, and an empty list never scrolls.
    if (t in elenco.titoli.indices) {
        // Suspends until the animation finishes or is cancelled.
        gs.animateScrollToItem(t)
    }
}
