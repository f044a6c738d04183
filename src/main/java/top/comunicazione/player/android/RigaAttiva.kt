/*
 * Always false if scorrimento, fixed at construction, is true; else true while stato is in zone
 * RIGHE on row riga.
 */
package top.comunicazione.player.android

import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.HomeStato.Zona

internal class RigaAttiva(
    private val scorrimento: Boolean,
    private val stato: HomeStato,
    private val riga: Int,
) : () -> Boolean {
    override fun invoke(): Boolean = !scorrimento && stato.zona == Zona.RIGHE && stato.riga == riga
}
