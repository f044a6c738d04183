/*
 * Lays out the most-searched titles as a horizontal LazyRow that scrolls with stLista. Every item
 * is drawn by one shared PiuCercatiItemContent, and a fixed spacer closes the row.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.RigheHome
import top.comunicazione.player.core.Titolo

/** Riga orizzontale dei più cercati. */
class RigaPiuCercatiContent(
    val alta: Int,
    val stLista: LazyListState,
    val touch: Boolean,
    val l: List<Titolo>,
    val rigaAFuoco: Boolean,
    val stato: HomeStato,
    val i: Int,
    val r: RigheHome.Riga,
    val centri: RighePiuCercati.Centri,
    val live: Boolean,
    val suTap: (Titolo, Int) -> Unit,
    val largaCanale: Int,
) {

    @Composable
    operator fun invoke() {
        // The 16 units added to the tile height leave room for the focused tile, which is zoomed
        // and ringed. Side padding is 24 with touch and 60 without.
        LazyRow(
            modifier = Modifier
                .fillMaxWidth()
                .height((alta + 16).tv),
            state = stLista,
            contentPadding = PaddingValues(horizontal = (if (touch) 24 else 60).tv),
            horizontalArrangement = Arrangement.spacedBy(14.tv),
            verticalAlignment = Alignment.Top,
        ) {
            // One instance is built in the LazyRow content lambda and captured by every item, so
            // all columns share the same row data.
            val contenuto = PiuCercatiItemContent(l, rigaAFuoco, stato, i, touch, r, centri, live, suTap, largaCanale)

            // Keys are titolo.id. LazyRow requires unique keys, so two titles with the same id
            // would fail. The key also keeps item state tied to its title when the list reorders.
            itemsIndexed(l, key = { _, titolo -> titolo.id }) { indice, _ ->
                contenuto(indice)
            }

            // A trailing 28-unit spacer with its own fixed key adds space after the last title, on
            // top of the content padding.
            item(key = "coda") {
                Spacer(
                    modifier = Modifier.width(28.tv),
                )
            }
        }
    }
}
