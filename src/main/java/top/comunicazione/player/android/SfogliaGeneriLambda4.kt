/*
 * Adds one lazy-list item per genre of the row. The whole list is passed down so each item can
 * find its own position.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import top.comunicazione.player.core.Categoria
import top.comunicazione.player.core.HomeStato

/** Un cerchio per ogni genere della riga [i]. */
internal fun LazyListScope.cerchiRigaSfoglia(
    generi: List<Pair<String, Categoria>>,
    touch: Boolean,
    stato: HomeStato,
    i: Int,
    lato: Int,
    bdGeneri: Map<String, String?>,
    chiedi: (String, String) -> Unit,
    suTapOra: MutableState<(Int) -> Unit>,
) {
    // The key joins section and genre id, so equal ids in different sections stay distinct. Lazy
    // keys must be unique, so each pair may appear only once.
    items(generi, key = { (sez, cat) -> "$sez:${cat.id}" }) { (sez, cat) ->
        RigaSfogliaItemContent(generi, sez, cat, touch, stato, i, lato, bdGeneri, chiedi, suTapOra)
    }
}
