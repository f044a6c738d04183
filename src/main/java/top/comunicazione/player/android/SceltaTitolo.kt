/*
 * Reacts to a title chosen at position p0 of row i. tocca first records the row and the position
 * in HomeStato, then suTitolo receives the row and the chosen title. All four classId branches run
 * the same two steps in the same order, so suTitolo always runs after the state has been updated.
 */
package top.comunicazione.player.android

import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.RigheHome
import top.comunicazione.player.core.Titolo

internal class SceltaTitolo(
    private val stato: HomeStato,
    private val i: Int,
    private val suTitolo: (RigheHome.Riga, Titolo) -> Unit,
    private val riga: RigheHome.Riga,
    private val classId: Int,
) : (Int, Titolo) -> Unit {

    override fun invoke(p0: Int, p1: Titolo) {
        when (classId) {
            0 -> {
                stato.tocca(i, p0)
                suTitolo(riga, p1)
                return
            }
            1 -> {
                stato.tocca(i, p0)
                suTitolo(riga, p1)
                return
            }
            2 -> {
                stato.tocca(i, p0)
                suTitolo(riga, p1)
                return
            }
            else -> {
                stato.tocca(i, p0)
                suTitolo(riga, p1)
                return
            }
        }
    }
}
