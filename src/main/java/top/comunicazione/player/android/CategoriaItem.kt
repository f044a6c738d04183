/*
 * Renders one entry of the guide's category column, looked up by index. It compares the category
 * id with the live state's active category to choose the background and text colour. It derives
 * focus from the guide focus and list state, which also switches the test tag and draws the ring.
 * A click stores the index as the list's selected category before calling scarica, so the callback
 * already sees the new index.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow

import top.comunicazione.player.core.Categoria
import top.comunicazione.player.core.GuidaElenco
import top.comunicazione.player.core.GuidaFuoco
import top.comunicazione.player.core.LiveStato

// Voce della colonna categorie della guida: evidenziata se attiva o se ha il fuoco.
class CategoriaRiga(
    val items: List<Categoria>,
    val app: LiveStato,
    val fuoco: GuidaFuoco,
    val elenco: GuidaElenco,
    val scarica: () -> Unit,
) {
    @Composable
    fun invoke(scope_licenze: LazyItemScope, index: Int) {
        val colonna = items[index]
        val attiva = colonna.id == app.categoriaAttiva
        // Focus needs three things: focus outside the column, the list on its categories section,
        // and a category index matching this row. For example, index 2 with indiceCategoria 2 but
        // inColonna true is not focused.
        val focalizzata = !fuoco.inColonna && elenco.inCategorie && elenco.indiceCategoria == index
        Box(Modifier.padding(vertical = 7.tv).testTag(if (focalizzata) "guida-fuoco-categoria-$index" else "guida-categoria-$index").anello(focalizzata, 24).clip(forma(24)).background(if (attiva) Color(0x33FFFFFF) else Color.Transparent).clickable(remember { MutableInteractionSource() }, null) { elenco.indiceCategoria = index; scarica() }.padding(horizontal = 20.tv, vertical = 8.tv), contentAlignment = Alignment.TopStart) {
            // The text is white when the row is active or focused, otherwise GRIGIO, and it is cut
            // to one line with an ellipsis.
            T(colonna.nome, 24, if (attiva || focalizzata) Color.White else GRIGIO, 700, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
}
