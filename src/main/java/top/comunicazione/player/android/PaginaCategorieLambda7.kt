/*
 * Boolean callbacks that first clear da and, when passed true, call Ordine.commutaXxx with the
 * captured state. The two classId branches differ only in that branch 0 then also passes giro plus
 * one to Ordine.aggiornaIndice, whatever the Boolean was.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.core.util.Pools
import kotlinx.coroutines.CoroutineScope
import top.comunicazione.player.core.Profilo
import top.comunicazione.player.core.CategorieStato

class PaginaCategorieLambda7(private val da: MutableState<Profilo?>, private val app: Applicazione, private val ap: Applicazione.CategorieAperte, private val scope: CoroutineScope, private val caricando: MutableState<Boolean>, private val stato: CategorieStato, private val giro: MutableIntState, private val classId: Int): Function1<Any?, Any?> {
public operator override fun invoke(p: Any?): Any? = when(classId) {
0 -> {
    val adulti = p as Boolean
    da.value = null
    if (adulti) Ordine.commutaXxx(app, ap, scope, caricando, da, stato, giro) else {}
    Ordine.aggiornaIndice(giro, (giro.intValue + 1))
}
else -> {
    val adulti = p as Boolean
    da.value = null
    if (adulti) Ordine.commutaXxx(app, ap, scope, caricando, da, stato, giro) else {}
 }
}
}
