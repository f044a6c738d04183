/*
 * Argument-free callbacks sharing one class, chosen by classId and carrying six untyped slots that
 * each branch casts back. Branch 0 logs a "tap xxx" action and forwards its slots to
 * Ordine.commutaXxx; branch 1 calls app.scarica.chiedi. The two secondary constructors fix classId
 * and the slot order, so the casts hold only for instances built through them.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.core.util.Pools
import kotlinx.coroutines.CoroutineScope
import top.comunicazione.player.core.CategorieStato
import top.comunicazione.player.core.Episodio
import top.comunicazione.player.core.Profilo
import top.comunicazione.player.core.Titolo

class PaginaCategorieLambda4(private val classId: Int, private val app: Applicazione, private val arg1: Any?, private val arg2: Any?, private val arg3: Any?, private val arg4: Any?, private val arg5: Any?, private val arg6: Any?): Function0<Any?> {
public operator override fun invoke(): Any? = when(classId) {
0 -> {
    app.azione("categorie", "tap xxx")
    Ordine.commutaXxx(app, (arg1 as Applicazione.CategorieAperte), (arg2 as CoroutineScope), (arg3 as MutableState<Boolean>), (arg4 as MutableState<Profilo?>), (arg5 as CategorieStato), (arg6 as MutableIntState))
}
else -> {
    // When both episodio and infoTitolo are non-null, arg3 is the title and the seasons come from
    // infoTitolo; otherwise the arg4 title, arg5 episode and arg6 map are used.
    val episodio = arg1 as Episodio?
    val infoTitolo = arg2 as Applicazione.InfoTitolo?
    if (episodio != null && infoTitolo != null) app.scarica.chiedi((arg3 as Titolo), episodio, infoTitolo.stagioni as Map<String, List<Episodio>>) else app.scarica.chiedi((arg4 as Titolo), (arg5 as Episodio?), (arg6 as Map<String, List<Episodio>>))
 }
}

public constructor(app: Applicazione, ap: Applicazione.CategorieAperte, scope: CoroutineScope, caricando: MutableState<Boolean>,
                         della: MutableState<Profilo?>, stato: CategorieStato, giro: MutableIntState) : this (
    0, app, ap, scope, caricando, della, stato, giro
)
public constructor(
    episodio: Episodio?, infoTitolo: Applicazione.InfoTitolo?, app: Applicazione,
    titolo: Titolo?, maybePosizione: Titolo?, episodio1: Episodio?, stagioni: Map<String, List<Episodio>>?
) : this (
    1, app, episodio, infoTitolo, titolo, maybePosizione, episodio1, stagioni
)
}
