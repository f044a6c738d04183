/*
 * Draws a rounded, dark, translucent card of fixed width whose height is capped, with a title
 * above a scrollable list of options. Each list row is built by TendinaItem, which gets the same
 * option list, touch flag, close and choice callbacks, the shared cursor state `fuoco` and the
 * current choice `scelta`. The caller supplies the LazyListState, so it can read or change the
 * list's scroll position.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.isTraversalGroup
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp

/**
 * The surface card + its scrollable list of options.
 */
internal class TendinaContent(private val larghezza: Dp, private val altezzaMax: Dp, private val titolo: String, private val lista: LazyListState, private val opzioni: List<String>, private val touch: Boolean, private val chiudi: () -> Unit, private val suScelta: (Int) -> Unit, private val scelta: Int, private val fuoco: MutableState<Int>) {
@Composable
operator fun invoke() {
    // The modifier order matters: `clip` comes before `background`, so the fill gets the rounded
    // corners. The border uses the same shape. The vertical padding is added last, inside the
    // border.
    Column(
        modifier = Modifier
            .width(larghezza)
            .heightIn(max = altezzaMax)
            .clip(forma(10))
            .background(Color(0xF2101418))
            .border(3f.tv, Color(0x40FFFFFF), forma(10))
            .padding(vertical = 10.tv),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The title sits outside the LazyColumn, so it stays in place while the options scroll.
        T(
            titolo, 22,
            Colori.grigio, 600,
            Modifier.padding(horizontal = 24.tv, vertical = 8.tv),
        )
        // `weight(1f)` gives the list the height left after the title, so once the `altezzaMax`
        // cap is reached the list scrolls inside the card. `isTraversalGroup` makes accessibility
        // traversal handle its rows as one group. The item value from `itemsIndexed` is ignored,
        // because the row reads its option by index.
        LazyColumn(
            modifier = Modifier.weight(1f)
                .semantics { isTraversalGroup = true },
            state = lista,
        ) { itemsIndexed(opzioni) { indice, _ ->
            TendinaItem(opzioni, touch, chiudi, suScelta, fuoco, scelta)(indice)
        } }
    }
}
}
