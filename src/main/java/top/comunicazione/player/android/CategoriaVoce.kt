/*
 * Draws one row of the category column for the item at a given index, and is invoked once per row
 * by a lazy list. The row reads its category from items, then finds that category's position in
 * the shared categorie state and hands that position to suCategoria on click. Focus highlighting
 * applies only outside touch mode and depends on the shared states zonaCategorie and iCat and on
 * menuTc.suPuntini. The active category, whose id matches attiva, gets its own text colour and a
 * count badge built from elenco and carichi.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import top.comunicazione.player.Tema
import top.comunicazione.player.core.Categoria
import top.comunicazione.player.core.MenuTelecomando

/**
 * Una riga della colonna delle categorie: il clic chiama [suCategoria] con l'indice della categoria.
 */
internal class CategoriaVoce(
    private val items: List<Categoria>,
    private val touch: Boolean,
    private val menuTc: MenuTelecomando,
    private val suCategoria: (Int) -> Unit,
    private val categorie: MutableState<List<Categoria>>,
    private val zonaCategorie: MutableState<Boolean>,
    private val iCat: MutableIntState,
    private val rigaDp: Dp,
    private val elenco: TitoliOrdinati,
    private val attiva: MutableState<String>,
    private val carichi: MutableIntState,
) {
    @Composable
    operator fun invoke(index: Int) {
        val c = items[index]
        // The position comes from the shared categorie list, not from items, so both orders may
        // differ; indexOf gives -1 when the category is absent.
        val ci = categorie.value.indexOf(c)
        // The row is highlighted only when the remote-control focus is in the category zone on
        // this row and the menu is not on the dots.
        val focCat = !touch && zonaCategorie.value && ci == iCat.intValue && !menuTc.suPuntini
        val h = if (touch) Modifier.height(rigaDp) else Modifier
        val s = Modifier.semantics { selected = focCat }
        val f = Modifier.clip(forma(8))
        // No visual indication is shown on press, and remember keeps one interaction source across
        // recompositions.
        val q = Modifier.clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) { suCategoria(ci) }
        val t = if (focCat) Color(4293370113L) else Color.Transparent
        val shape = RectangleShape
        val sfondo = Modifier.background(color = t, shape = shape)
        val larghezza = Modifier.fillMaxWidth(1.0f)
        val categoriaPadding = Tema.osd.categoriaPadding
        // Entry 1 gives the horizontal padding and entry 0 the vertical one; touch mode drops
        // vertical padding because the row height is already fixed by rigaDp.
        val padding = Modifier.padding(horizontal = categoriaPadding[1].tv, vertical = if (touch) 0.dp else categoriaPadding[0].tv)
        Row(larghezza.then(h).then(s).then(f).then(q).then(sfondo).then(padding), Arrangement.SpaceBetween, Alignment.CenterVertically) {
            if (touch) {
                val nome = c.nome
                val color = if (c.id == attiva.value) Color(4293370113L) else Color(4293124863L)
                val wClip = Modifier.weight(1.0f, false)
                TestoRiga(nome, rigaDp, color, wClip)
            } else {
                val nome = c.nome
                // Focus takes priority over the active colour, so a focused active row shows white
                // text.
                val color = if (focCat) Color.White else if (c.id == attiva.value) Color(4293370113L) else Color(4293124863L)
                val wClip = Modifier.weight(1.0f, false)
                T(nome, 28, color, modifier = wClip, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            if (c.id == attiva.value) {
                // While carichi is above zero the count is passed as null; otherwise it is the
                // number of titles in elenco.
                NumeroCategoria(if (carichi.intValue > 0) null else elenco.titoli.size, if (focCat) Color.White else Color(4293370113L))
            }
        }
    }
}
