/*
 * Tap handler that first calls tocca on the home state with both indices, then passes the tapped
 * title to suTap.
 */
package top.comunicazione.player.android

import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.Titolo

class CaroselloTocca(
    private val stato: HomeStato,
    private val i: Int,
    private val c: Int,
    private val suTap: (Titolo) -> Unit,
    private val t: Titolo
) : () -> Unit {
    override fun invoke() {
        stato.tocca(i, c)
        suTap(t)
    }
}
