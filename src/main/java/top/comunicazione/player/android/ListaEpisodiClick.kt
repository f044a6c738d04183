/*
 * Wraps an episode and its callback as a no-argument function: invoking it passes the stored
 * episode to suEpisodio, whatever value classId holds.
 */
package top.comunicazione.player.android

import top.comunicazione.player.core.Episodio

class ListaEpisodiClick(private val suEpisodio: (Episodio) -> Unit, private val ep: Episodio, private val classId: Int) : Function0<Unit> {
    override fun invoke() {
        when (classId) {
            0 -> {
                suEpisodio.invoke(ep)
            }
            else -> {
                suEpisodio.invoke(ep)
            }
        }
    }
}
