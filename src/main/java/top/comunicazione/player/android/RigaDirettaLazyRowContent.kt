/*
 * Fills a lazy list scope with one entry per riga, keyed by chiaveRigaDiretta, and then one
 * trailing guida entry. Both builders receive the same indices, centraRef and stato.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import kotlin.jvm.functions.Function1
import top.comunicazione.player.core.Diretta
import top.comunicazione.player.core.HomeStato

internal class RigaDirettaLazyRowContent(
    private val righe: List<Diretta.Scelta>,
    private val mostraFrecce: Boolean,
    private val stato: HomeStato,
    private val indice: Int,
    private val indiceRicerca: Int,
    private val indiceRefreshSubs: Int,
    private val centraRef: MutableState<(Int) -> Unit>,
    private val app: Applicazione,
) : Function1<LazyListScope, Unit> {
    override fun invoke(p1: LazyListScope) {
        p1.itemsIndexed(
            items = righe,
            key = { i, scelta -> "$i:${scelta.variante.id}" },
            itemContent = { i, _ -> RigaDirettaItem(righe, mostraFrecce, stato, indice, indiceRicerca, indiceRefreshSubs, centraRef, app)(this, i) },
        )
        // This is added after itemsIndexed, so the guida entry always comes last. Its fixed key
        // must not equal any key that chiaveRigaDiretta produces, because lazy list keys must be
        // unique.
        p1.item(
            key = "guida",
            content = { with(RigaDirettaGuida(indice, indiceRicerca, indiceRefreshSubs, centraRef, righe, stato, mostraFrecce)) { Contenuto() } },
        )
    }
}

private class RigaDirettaGuida(
    private val indice: Int,
    private val larga: Int,
    private val alta: Int,
    private val suTapOra: MutableState<(Int) -> Unit>,
    private val dirette: List<Diretta.Scelta>,
    private val stato: HomeStato,
    private val touch: Boolean,
) {
    @Composable
    fun LazyItemScope.Contenuto() {
        // In touch mode the tile is never shown as focused.
        val focused = if (!touch) aFuocoNellaRiga(stato, indice, dirette.size) else false
        contaMisure("tessera:guida")
        Column(
            Modifier.width(larga.tv).height(alta.tv).zoomFuoco(1.06f, focused)
                .testTag(if (focused) "home-fuoco-titolo" else "home-titolo")
                .semantics { testTag = "riga-dirette" }.anello(focused, raggio = 10)
                .clip(forma(10)).background(Color(0x33FFFFFF), RectangleShape)
                .clickable(interactionSource = remember(::MutableInteractionSource), indication = null) { suTapOra.value(dirette.size) },
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Icona("\uf03a", 40, Color.White)
            T("Guida completa", 22, peso = 700, modifier = Modifier.padding(top = 10.tv))
            T("tutti i canali", 16, Color(0xFFB3B3B3))
        }
    }
}
