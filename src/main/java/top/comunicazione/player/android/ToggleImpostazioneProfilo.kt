/*
 * Flips one profile setting chosen by kind. Kind 0 passes the current stato value to
 * paginaProfiloCronologia, and any other kind passes its negation to paginaProfiloAutoplay.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import top.comunicazione.player.core.GestioneProfili

internal class ToggleImpostazioneProfilo(
    private val kind: Int,
    private val stato: MutableState<Boolean>,
    private val bozza: MutableState<GestioneProfili.Bozza>,
    private val profilo: Applicazione.ModificaProfilo,
    private val applicazione: Applicazione,
) : () -> Unit {
    override fun invoke() = when (kind) {
        0 -> paginaProfiloCronologia(applicazione, profilo, stato, bozza, stato.value)
        else -> paginaProfiloAutoplay(applicazione, profilo, stato, bozza, !stato.value)
    }
}
