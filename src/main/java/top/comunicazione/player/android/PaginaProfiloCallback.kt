/*
 * Adapts a Boolean switch callback: kind 0 sends the value to paginaProfiloAutoplay, and every
 * other kind, negative ones included, sends it to paginaProfiloCronologia, each receiving the same
 * app, edit, autoplay and draft state.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import top.comunicazione.player.core.GestioneProfili

/** Inoltra la scelta dell'interruttore: autoplay (kind 0) o cronologia. */
internal class PaginaProfiloCallback(
    private val kind: Int,
    private val app: Applicazione,
    private val modifica: Applicazione.ModificaProfilo,
    private val autoplayAccesa: MutableState<Boolean>,
    private val bozza: MutableState<GestioneProfili.Bozza>,
) : (Boolean) -> Unit {
    override fun invoke(True: Boolean) {
        when (kind) {
            0    -> paginaProfiloAutoplay(app, modifica, autoplayAccesa, bozza, True)
            else -> paginaProfiloCronologia(app, modifica, autoplayAccesa, bozza, True)
        }
    }
}
