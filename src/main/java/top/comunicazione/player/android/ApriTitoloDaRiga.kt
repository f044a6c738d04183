/*
 * Callable that takes a tapped title, records its position within this row in the home state, and
 * then opens it through the supplied callback.
 */
package top.comunicazione.player.android

import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.RigheHome
import top.comunicazione.player.core.Titolo

/** Apre un titolo della riga, ricordandone la posizione. */
internal class ApriTitoloDaRiga(
    private val stato: HomeStato,
    private val i: Int,
    private val titoliDi: (RigheHome.Riga) -> List<Titolo>?,
    private val riga: RigheHome.Riga,
    private val apriTitolo: (RigheHome.Riga, Titolo) -> Unit,
) : (Titolo) -> Unit {
    override fun invoke(t: Titolo) {
        // A null list, or a title not found in it, gives position 0.
        val posizione = (titoliDi(riga) ?: emptyList()).indexOf(t).takeIf { it >= 0 } ?: 0

        stato.tocca(i, posizione)
        apriTitolo(riga, t)
    }
}
