/*
 * Fills a lazy row with one item per category. Each item is keyed through
 * XxxLiveTelefonoItemsIndexed1 and drawn by a CategoriaItemContent that receives every constructor
 * value plus the item scope and index.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Dp
import kotlinx.coroutines.CoroutineScope
import top.comunicazione.player.core.LiveStatoLambda5
import top.comunicazione.player.core.Categoria
import top.comunicazione.player.core.XxxCategorie
import top.comunicazione.player.core.XxxStato

class XxxFilmRiga(
    private val categorie: List<Categoria>,
    private val etichette: List<XxxCategorie.Voce>,
    private val inVista: Int,
    private val touch: Boolean,
    private val soglia: Dp,
    private val fuoco: Boolean,
    private val stato: XxxStato,
    private val scope: CoroutineScope,
    private val lr: LazyListState,
    private val function: (Int) -> Unit,
    private val programmatico: MutableState<Boolean>,
) : Function1<LazyListScope, Unit> {
    /**
     * A new CategoriaItemContent is built each time an item's content composes, then invoked at
     * once.
     */
    override operator fun invoke(logaritmico: LazyListScope) {
        // The positional arguments follow items(count, key, contentType, itemContent).
        logaritmico.items(
            categorie.size,
            XxxLiveTelefonoItemsIndexed1(LiveStatoLambda5(7), categorie, 1),
            { index ->
                categorie[index]
                // The lambda's value is null for every index, so all items share one content type.
                null
            },
            { index ->
                CategoriaItemContent(
                    categorie,
                    etichette,
                    inVista,
                    fuoco,
                    soglia,
                    touch,
                    stato,
                    scope,
                    lr,
                    function,
                    programmatico
                )(this, index)
            }
        )
    }

}
