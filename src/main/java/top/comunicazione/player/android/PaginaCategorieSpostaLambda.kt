/*
 * Argument-free callbacks bound to one category row that forward to Ordine.sposta with all the
 * captured page state; classId picks the final flag, true for branch 0 and false for any other
 * value, so two instances differing only in classId cover both values of that flag.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.core.util.Pools
import kotlinx.coroutines.CoroutineScope
import top.comunicazione.player.core.Categoria
import top.comunicazione.player.core.Categorie
import top.comunicazione.player.core.CategorieStato

class PaginaCategorieSpostaLambda(private val riga: Categorie.Riga, private val app: Applicazione, private val ap: Applicazione.CategorieAperte, private val sezione: MutableIntState, private val della: MutableState<List<Categoria>?>, private val stato: CategorieStato, private val scope: CoroutineScope, private val giro: MutableIntState, private val classId: Int): Function0<Any?> {
public operator override fun invoke(): Any? = when(classId) {
0 -> {
    Ordine.sposta(app, ap, sezione, della, stato, scope, giro, riga, true)
}
else -> {
    Ordine.sposta(app, ap, sezione, della, stato, scope, giro, riga, false)
 }
}
}
