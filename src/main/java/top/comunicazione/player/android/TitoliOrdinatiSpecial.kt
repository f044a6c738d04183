/*
 * Compares by a numbered case. Cases 0 and 4 order Titolo names ascending and descending, and
 * cases 1 and 2 do the same for Canale names, all ignoring case. Any case above 3 takes the
 * descending Titolo order.
 */
package top.comunicazione.player.android

import top.comunicazione.player.core.Canale
import top.comunicazione.player.core.Titolo

class TitoliOrdinatiSpecial(private val caso: Int) : java.util.Comparator<Any> {
    override fun compare(a: Any, b: Any): Int {
        when (caso) {
            0 -> return compareValues((a as Titolo).nome.lowercase(), (b as Titolo).nome.lowercase())
            1 -> return compareValues((a as Canale).nome.lowercase(), (b as Canale).nome.lowercase())
            2 -> return compareValues((b as Canale).nome.lowercase(), (a as Canale).nome.lowercase())
            // Compares strings as numbers, and text that cannot be parsed counts as 0.0, so "abc"
            // equals "0".
            3 -> return compareValues((a as String).toDoubleOrNull() ?: 0.0, (b as String).toDoubleOrNull() ?: 0.0)
            else -> return compareValues((b as Titolo).nome.lowercase(), (a as Titolo).nome.lowercase())
        }
    }
}
