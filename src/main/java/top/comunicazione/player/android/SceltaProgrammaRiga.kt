/*
 * Reacts to a programme chosen at position x in row i. tocca first records the row and the
 * position in HomeStato. Then, if the row has a programme at x, CercaModerno.apri opens it. Every
 * classId value takes these same steps.
 */
package top.comunicazione.player.android

import kotlin.collections.getOrNull

import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.RigheHome

internal class SceltaProgrammaRiga(
    private val stato: HomeStato,
    private val i: Int,
    private val riga: RigheHome.Riga,
    private val applicazione: Applicazione,
    private val classId: Int,
) : (Int) -> Unit {

    override fun invoke(x: Int) {
        when (classId) {
            0 -> {
                stato.tocca(i, x)
                // An x outside the row's programmi still updates the state but opens nothing.
                riga.programmi.getOrNull(x)?.let { scelta -> CercaModerno.apri(applicazione, scelta) }
                return
            }
            else -> {
                stato.tocca(i, x)
                riga.programmi.getOrNull(x)?.let { scelta -> CercaModerno.apri(applicazione, scelta) }
                return
            }
        }
    }
}
