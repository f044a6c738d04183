package top.comunicazione.player.android

import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.RigheHome
import top.comunicazione.player.core.Titolo

/**
 * Un tocco su un TITOLO concreto d'una riga: porta il cursore su quella riga
 * e compie l'effetto ([suTitolo]).
 */
class SelezioneTitolo(
    private val stato: HomeStato,
    private val pos: Int,
    private val titoliDi: (RigheHome.Riga) -> List<Titolo>?,
    private val riga: RigheHome.Riga,
    private val suTitolo: (RigheHome.Riga, Titolo) -> Unit,
) : (Titolo) -> Unit {
    override fun invoke(titolo: Titolo) {
        val lista = titoliDi(riga).orEmpty()
        // A title absent from the row's list, or a null list, falls back to index 0 instead of -1.
        val i = lista.indexOf(titolo).let { if (it < 0) 0 else it }
        // The cursor is moved before suTitolo runs.
        stato.tocca(pos, i)
        suTitolo(riga, titolo)
    }
}
