/*
 * Routes a row move to Ordine.sposta. It forwards the app, the open categories, the section index,
 * the category list state, the shared state, the scope and the counter, then the row and the move
 * flag.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import top.comunicazione.player.core.Categoria
import top.comunicazione.player.core.Categorie
import top.comunicazione.player.core.CategorieStato

internal fun spostaRiga(
    riga: Categorie.Riga,
    sposta: Boolean,
    app: Applicazione,
    ap: Applicazione.CategorieAperte,
    sezione: MutableIntState,
    della: MutableState<List<Categoria>?>,
    stato: CategorieStato,
    scope: CoroutineScope,
    giro: MutableIntState,
) = Ordine.sposta(
    app, ap, sezione, della, stato, scope,
    giro, riga, sposta,
)
