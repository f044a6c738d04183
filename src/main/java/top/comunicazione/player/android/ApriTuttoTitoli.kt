package top.comunicazione.player.android

import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.RigheHome
import top.comunicazione.player.core.Titolo

/** Apre tutta la riga, ricordando come indice il numero dei suoi titoli. */
internal class ApriTuttoTitoli(
    private val stato: HomeStato,
    private val i: Int,
    private val titoliDi: (RigheHome.Riga) -> List<Titolo>?,
    private val riga: RigheHome.Riga,
    private val apriTutto: (RigheHome.Riga) -> Unit,
) : () -> Unit {
    override fun invoke() {
        // Stores the title count as the index, or 0 when the row has no title list.
        stato.tocca(i, titoliDi(riga)?.size ?: 0)
        apriTutto(riga)
    }
}
