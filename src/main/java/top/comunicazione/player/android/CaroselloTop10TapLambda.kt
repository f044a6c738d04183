/*
 * On tap, records the cell and tile index on stato, then hands the title to onTitolo, in that
 * order.
 */
package top.comunicazione.player.android

import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.Titolo

class CaroselloTop10TapLambda(
    private val stato: HomeStato,
    private val cella: Int,
    private val i: Int,
    private val onTitolo: (Titolo) -> Unit,
    private val titolo: Titolo,
) : () -> Unit {
    override fun invoke() { stato.tocca(cella, i); onTitolo(titolo) }
}
