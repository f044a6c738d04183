/*
 * Handles a tap on a row and column of search results. It first moves the search focus to that
 * cell when the row exists in the state, then opens the cell through Ordine.apriCella.
 */
package top.comunicazione.player.android

import java.util.HashMap
import java.util.LinkedHashSet
import top.comunicazione.player.core.CercaPillole
import top.comunicazione.player.core.CercaStato
import top.comunicazione.player.core.PiuCercati
import top.comunicazione.player.core.RigheHome

internal class PaginaCercaLambda17(
    private val `$stato`: CercaStato,
    private val `$righe`: List<RigheHome.Riga>,
    private val `$applicazione`: Applicazione,
    private val `$celleA`: List<CercaPillole.Pillola>,
    private val `$selezionati`: LinkedHashSet<String>,
    private val `$mappaA`: HashMap<String, String>,
    private val `$celleB`: List<PiuCercati.Scelta>,
    private val `$mappaB`: HashMap<String, String>
) : (Int, Int) -> Unit {

    override fun invoke(p1: Int, p2: Int) {
        // The focus check uses stato.righe while opening uses $righe. An index valid in only one
        // of them therefore either moves focus without opening anything, or opens a cell without
        // moving focus.
        if (p1 in (`$stato`.righe as List<*>).indices) {
            `$stato`.riga = p1
            `$stato`.zona = CercaStato.Zona.RIGHE
            `$stato`.segnaRiga()
            `$stato`.segnaColonna(p2)
        }
        val riga = `$righe`.getOrNull(p1) ?: return
        Ordine.apriCella(
            `$applicazione`, `$celleA`, `$selezionati`, `$mappaA`,
            `$celleB`, `$mappaB`, riga, p2
        )
    }
}
