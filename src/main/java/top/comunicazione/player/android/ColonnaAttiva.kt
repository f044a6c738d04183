/*
 * Predicate reading stato on every call: true only when zone is RIGHE, stato.riga equals riga and
 * colonna(riga) equals colonna.
 */
package top.comunicazione.player.android

import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.HomeStato.Zona

internal class ColonnaAttiva(
    private val stato: HomeStato,
    private val riga: Int,
    private val colonna: Int,
) : () -> Boolean {
    override fun invoke(): Boolean =
        stato.zona == Zona.RIGHE && stato.riga == riga && stato.colonna(riga) == colonna
}
