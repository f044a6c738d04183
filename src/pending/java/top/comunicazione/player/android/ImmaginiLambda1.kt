/*
 * Acts as a Composer-taking function that calls PrecaricaColonnaTelefono when classId is 0 and
 * PrecaricaVicine for any other id. Before each call it casts the stored subject, list, map and
 * callback to that target's parameter types.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composer
import top.comunicazione.player.core.Titolo

private class ImmaginiLambda1(
    private val subject: Any,
    private val items: List<*>,
    private val map: Map<*, *>,
    private val callback: Function1<*, *>,
    private val flags: Int,
    private val classId: Int,
) : Function2<Composer, Int, Unit> {
    /**
     * Both branches pass flags with bit 0x1 set through updateChangedFlags, which is the form
     * Compose uses when it re-invokes a restartable group.
     */
    override fun invoke(p1: Composer, p2: Int) = when (classId) {
        0 -> PrecaricaColonnaTelefono(subject as androidx.compose.foundation.lazy.LazyListState,
            items,
            map,
            callback as (List<Titolo>) -> Unit,
            p1,
            androidx.compose.runtime.updateChangedFlags(flags or 0x1))
        else -> PrecaricaVicine(subject as top.comunicazione.player.core.HomeStato,
            items as ArrayList<top.comunicazione.player.core.HomeStato>,
            map as Map<top.comunicazione.player.core.HomeStato, top.comunicazione.player.core.HomeStato>,
            callback as (top.comunicazione.player.core.HomeStato?) -> Unit,
            p1,
            androidx.compose.runtime.updateChangedFlags(flags or 0x1))
    }
}
