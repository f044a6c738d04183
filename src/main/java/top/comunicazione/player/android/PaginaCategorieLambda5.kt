/*
 * Builds the body of a lazy list of category rows: invoked with a LazyListScope, it adds one item
 * per entry of righe and renders each through PaginaCategorieRiga with the captured page state.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.core.util.Pools
import kotlinx.coroutines.CoroutineScope
import top.comunicazione.player.core.Categoria
import top.comunicazione.player.core.Categorie
import top.comunicazione.player.core.CategorieStato

class PaginaCategorieLambda5(private val righe: List<Categorie.Riga>, private val stretta: Boolean, private val ampio: Boolean, private val stato: CategorieStato, private val app: Applicazione, private val bambino: Boolean, private val scope: CoroutineScope, private val ap: Applicazione.CategorieAperte, private val sezione: MutableIntState, private val giro: MutableIntState, private val della: MutableState<List<Categoria>?>): Function1<Any?, Any?> {
public operator override fun invoke(p: Any?): Any? {
    val fr = p as LazyListScope
    // Keys are category ids, so ids must be unique across righe or the lazy list rejects the
    // duplicate keys; righe is passed twice to PaginaCategorieRiga.
    fr.items(count = righe.size, key = { index -> righe[index].cat.id }, contentType = { _ -> null }, itemContent = { index -> PaginaCategorieRiga(righe, stretta, ampio, stato, righe, app, bambino, scope, ap, sezione, giro, della, index) })
return Unit
}
}
