/*
 * Captures the view state, modal state and app once, so each call of this (Int) -> Unit passes its
 * index, with them, to scegliNellaModale.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import top.comunicazione.player.core.VisualizzaTuttoStato

/** Scelta dentro la modale: inoltra l'indice scelto a scegliNellaModale. */
internal class SceltaNellaModaleLambda(
    private val stato: VisualizzaTuttoStato,
    private val statoModale: MutableState<SchedaFilm?>,
    private val app: Applicazione,
) : (Int) -> Unit {
    override fun invoke(cs: Int) {
        scegliNellaModale(stato, statoModale, app, cs)
    }
}
