/*
 * Draws one tile of the horizontal category row. For a given index it picks the category, finds
 * its vertical image and works out whether the tile is in view. On touch devices, a tap sets the
 * shared programmatico flag while the list animates to the tile, and clears it afterwards. While
 * the flag is set, the page's scroll collector ignores the indices it passes through.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import top.comunicazione.player.core.Categoria
import top.comunicazione.player.core.XxxCategorie
import top.comunicazione.player.core.XxxStato
import top.comunicazione.player.core.XxxTitoli

/** Voce della riga: la tessera di una categoria con la sua immagine verticale. */
class CategoriaItemContent(private val items: List<Categoria>, private val immagini: List<XxxCategorie.Voce>, private val inVista: Int, private val inCarosello: Boolean, private val larghezza: Dp, private val touch: Boolean, private val stato: XxxStato, private val scope: CoroutineScope, private val lr: LazyListState, private val suCategoria: (Int) -> Unit, private val programmatico: MutableState<Boolean>) {
    @Composable
    operator fun invoke(self: LazyItemScope, item: Int) {
        val indice = item
        // The index comes from itemsIndexed over the same list the page passes in, so it stays
        // inside items.
        val categoria = items[indice]
        val id = categoria.id
        val titolo = categoria.nome
        // Verticale: prima la voce "film" di quella categoria, poi quella con la
        // stessa chiave del titolo; se nessuna, nessuna immagine.
        val verticale = immagini.firstOrNull { it.sez == "film" && it.cat == id }?.verticale
            ?: immagini.firstOrNull { it.sez == "film" && it.chiave.isNotEmpty() && it.chiave == XxxTitoli.chiave(titolo) }?.verticale
        val focused = indice == inVista
        // This equals focused whenever inCarosello is true and is false otherwise.
        val invistaScorri = inCarosello && indice == inVista
        TesseraCategoria(categoria, verticale, focused, invistaScorri, larghezza, touch) {
            if (touch) {
                programmatico.value = true
                scope.launch {
                    try {
                        lr.animateScrollToItem(indice)
                    } finally {
                        programmatico.value = false
                    }
                }
            }
            // This runs on every tap, touch or not, right after the animation is launched and not
            // when it ends.
            suCategoria(indice)
        }
    }
}
