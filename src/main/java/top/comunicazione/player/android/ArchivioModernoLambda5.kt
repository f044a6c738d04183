/*
 * Single dispatch for small reads and moves on the archive state: classId picks the value returned
 * or the move made. The even ids from 6 to 12 call su, giu, sinistra or destra and return Unit.
 * The others return passi.ultimoRipetuto, indiceEvento or zona, and any other id returns
 * indiceCategoria.
 */
package top.comunicazione.player.android

import top.comunicazione.player.core.ArchivioModernoStato

class ArchivioModernoLambda5(
    private val stato: ArchivioModernoStato,
    private val classId: Int,
) : Function0<Any?> {
    override fun invoke(): Any? {
        // classId selects which state value is read or which move is made
        return when (classId) {
            0 -> stato.passi.ultimoRipetuto
            1 -> stato.passi.ultimoRipetuto
            2 -> stato.passi.ultimoRipetuto
            3 -> stato.passi.ultimoRipetuto
            4 -> stato.indiceEvento
            5 -> stato.zona
            6 -> {
                stato.su()
                Unit
            }
            7 -> stato.zona
            8 -> {
                stato.giu()
                Unit
            }
            9 -> stato.zona
            10 -> {
                stato.sinistra()
                Unit
            }
            11 -> stato.zona
            12 -> {
                stato.destra()
                Unit
            }
            else -> stato.indiceCategoria
        }
    }
}
