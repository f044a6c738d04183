/*
 * Acts as a semantics block for an episode cell: invoking it with a SemanticsPropertyReceiver sets
 * IdCella to the episode's id, and both classId branches do the same.
 */
package top.comunicazione.player.android

import androidx.compose.ui.semantics.SemanticsPropertyReceiver

import top.comunicazione.player.core.Episodio

class ListaEpisodiSemantica(private val episodio: Episodio, private val classId: Int) : Function1<SemanticsPropertyReceiver, Unit> {
    override fun invoke(configurazione: SemanticsPropertyReceiver) {
        when (classId) {
            0 -> {
                configurazione.set(IdCella, episodio.id)
            }
            else -> {
                configurazione.set(IdCella, episodio.id)
            }
        }
    }
}
