/*
 * Maps an item position in a page row to that item's key, picked by the row's id: variant id for
 * "diretta", recording id for "registrazioni", the match's `t` for "prossime".
 */
package top.comunicazione.player.android

import top.comunicazione.player.core.Diretta
import top.comunicazione.player.core.Squadre

/** Chiave dell'elemento di posizione data in una riga, secondo il tipo della riga. */
internal class ChiaveRigaSelettore(
    private val riga: RigaPagina,
    private val dirette: List<Diretta.Scelta>,
    private val prossime: List<Squadre.Partita>,
    private val registrazioni: List<Squadre.Registrazione>,
) : (Any?) -> Any? {
    override fun invoke(o: Any?): Any? {
        // The argument must be a Number or the cast throws; an out-of-range index yields null
        // through getOrNull.
        val i = (o as Number).toInt()
        // Any other row id yields null.
        return when (riga.id) {
            "diretta" -> dirette.getOrNull(i)?.variante?.id
            "registrazioni" -> registrazioni.getOrNull(i)?.id
            "prossime" -> prossime.getOrNull(i)?.t
            else -> null
        }
    }
}
