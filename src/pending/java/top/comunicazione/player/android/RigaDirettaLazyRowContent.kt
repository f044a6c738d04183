/*
 * Fills a lazy list scope with one entry per riga, keyed by chiaveRigaDiretta, and then one
 * trailing guida entry. Both builders receive the same indices, centraRef and stato.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.MutableState
import kotlin.jvm.functions.Function1
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.RigheHome

private class RigaDirettaLazyRowContent(
    private val righe: List<RigheHome.Riga>,
    private val mostraFrecce: Boolean,
    private val stato: HomeStato,
    private val indice: Int,
    private val indiceRicerca: Int,
    private val indiceRefreshSubs: Int,
    private val centraRef: MutableState<() -> Unit>,
    private val app: Applicazione,
) : Function1<LazyListScope, Unit> {
    override fun invoke(p1: LazyListScope) {
        p1.itemsIndexed(
            items = righe,
            key = chiaveRigaDiretta(),
            itemContent = rigaDirettaItemsIndexed(righe, mostraFrecce, stato, indice, indiceRicerca, indiceRefreshSubs, centraRef, app),
        )
        // This is added after itemsIndexed, so the guida entry always comes last. Its fixed key
        // must not equal any key that chiaveRigaDiretta produces, because lazy list keys must be
        // unique.
        p1.item(
            key = "guida",
            content = rigaDirettaGuida(indice, indiceRicerca, indiceRefreshSubs, centraRef, righe, stato, mostraFrecce),
        )
    }
}
