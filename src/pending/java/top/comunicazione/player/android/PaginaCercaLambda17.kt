package top.comunicazione.player.android

import java.util.HashMap
import java.util.LinkedHashSet
import top.comunicazione.player.core.CercaStato
import top.comunicazione.player.core.RigheHome

class PaginaCercaLambda17(
    private val `$stato`: CercaStato,
    private val `$righe`: List<RigheHome.Riga>,
    private val `$applicazione`: Applicazione,
    private val `$celleA`: List<CercaStato.Cella>,
    private val `$selezionati`: LinkedHashSet<String>,
    private val `$mappaA`: HashMap<String, Int>,
    private val `$celleB`: List<CercaStato.Cella>,
    private val `$mappaB`: HashMap<String, Int>
) : (Int, Int) -> Unit {

    /**
     * p1 is the row and p2 the column. The state moves only if p1 is valid for $stato.righe, but
     * the cell opens only if p1 is valid for $righe. Because the two lists are checked separately,
     * either can happen without the other.
     */
    override fun invoke(p1: Int, p2: Int) {
        if (p1 in `$stato`.righe.indices) {
            `$stato`.riga = p1
            `$stato`.zona = CercaStato.Zona.RIGHE
            `$stato`.segnaRiga()
            `$stato`.segnaColonna(p2)
        }
        val riga = `$righe`.getOrNull(p1) ?: return
        paginaCercaApriCella(
            `$applicazione`, `$celleA`, `$selezionati`, `$mappaA`,
            `$celleB`, `$mappaB`, riga, p2
        )
    }
}
