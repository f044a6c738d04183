/*
 * Hands the toggling of a category row to Ordine.commuta, with the arguments in a different order.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.CoroutineScope
import top.comunicazione.player.core.Categorie
import top.comunicazione.player.core.CategorieStato

/**
 * The parameter order here differs from Ordine.commuta's, so a signature change must keep both
 * orders in step.
 */
private fun commutaRiga(
    riga: Categorie.Riga,
    bambino: Boolean,
    app: Applicazione,
    sezione: MutableIntState,
    scope: CoroutineScope,
    ap: Applicazione.CategorieAperte,
    stato: CategorieStato,
    giro: MutableIntState,
) = Ordine.commuta(sezione, giro, ap, scope, app, riga, stato, bambino)
