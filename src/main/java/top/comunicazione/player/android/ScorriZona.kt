package top.comunicazione.player.android

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.relocation.BringIntoViewRequester
import top.comunicazione.player.core.SerieScheda

/** Nelle prime tre zone riporta la colonna in cima; nella quinta porta in vista la riga del cast. */
private suspend fun scorriZona(
    stato: SerieScheda.Stato,
    scorrimento: ScrollState,
    richiestaCast: BringIntoViewRequester,
) {
    // Matched by ordinal, so reordering the Zona entries changes the behaviour. Ordinal 3 and any
    // other zone do not scroll.
    when (stato.zona.ordinal) {
        0, 1, 2 ->
            scorrimento.animateScrollTo(0)
        4 -> richiestaCast.bringIntoView()
    }
}
