/*
 * Click handler for one category row: each invocation logs a "tap riga" action with the row's
 * category id, then passes the captured section, counter, scope, row, state and child flag to
 * Ordine.commuta.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableIntState
import androidx.core.util.Pools
import kotlinx.coroutines.CoroutineScope
import top.comunicazione.player.core.Categorie
import top.comunicazione.player.core.CategorieStato

class PaginaCategorieCommutaRiga(private val sezione: MutableIntState, private val giro: MutableIntState, private val ap: Applicazione.CategorieAperte, private val scope: CoroutineScope, private val app: Applicazione, private val riga: Categorie.Riga, private val stato: CategorieStato, private val bambino: Boolean): Function0<Any?> {
public operator override fun invoke(): Any? {
    app.azione("categorie", ("tap riga " + (riga.cat.id)))
    Ordine.commuta(sezione, giro, ap, scope, app, riga, stato, bambino)
// Returns Unit so the object fits Function0<Any?>.
return Unit
}
}
