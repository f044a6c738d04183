/*
 * Builds the lazy-list content for the category column, one full-width clickable row per entry in
 * voci, with its look read from the shared ColonneStato. A row counts as selected when its id
 * equals categoriaAttiva. It shows focus only on the remote, and only when focus is on the
 * categories, its position matches indiceCategoria and focus is not suspended. Touch rows get the
 * fixed height rigaDp and draw with TestoRiga, while remote rows use T with one ellipsized line.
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
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import top.comunicazione.player.Tema
import top.comunicazione.player.core.Categoria
import top.comunicazione.player.core.ColonneStato

/**
 * Acts as the content lambda passed to LazyColumn; rigaDp only matters in touch mode.
 */
class ColonnaCategorieLambda0(
    private val voci: List<Categoria>,
    private val stato: ColonneStato,
    private val touch: Boolean,
    private val fuocoSospeso: Boolean,
    private val suTap: (Int) -> Unit,
    private val rigaDp: Dp,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyListScope: LazyListScope) {
        lazyListScope.itemsIndexed(voci) { _, categoria ->
            val existingIndex = stato.categorie.indexOf(categoria)
            val selected = categoria.id == stato.categoriaAttiva
            // Never true in touch mode, so the amber highlight and white text below appear only
            // with the remote.
            val focused = !touch &&
                stato.fuocoSuCategorie &&
                existingIndex == stato.indiceCategoria &&
                !fuocoSospeso

            // Clip comes before background, so the focus fill takes the clip's shape; padding
            // comes last, so it sits inside the fill. In touch mode the vertical padding is zero,
            // so the row is exactly rigaDp tall.
            Row(
                Modifier
                    .fillMaxWidth()
                    .let { if (touch) it.height(rigaDp) else it }
                    .clip(forma(8))
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                    ) { suTap(existingIndex) }
                    .background(
                        if (focused) Color(0xFFE7A101) else Color.Transparent,
                        RectangleShape,
                    )
                    .padding(
                        horizontal = Tema.osd.categoriaPadding[1].tv,
                        vertical = if (touch) 0.dp else Tema.osd.categoriaPadding[0].tv,
                    ),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // In touch mode only selection changes the colour, because focused is always false
                // here.
                if (touch) {
                    TestoRiga(
                        categoria.nome,
                        rigaDp,
                        if (selected) Color(0xFFE7A101) else Color(0xFFE3E2FF),
                        Modifier.weight(1f, fill = false),
                    )
                } else {
                    T(
                        testo = categoria.nome,
                        colore = when {
                            // Focus wins over selection, so a focused selected row shows white
                            // text on the amber fill rather than amber on amber.
                            focused -> Color.White
                            selected -> Color(0xFFE7A101)
                            else -> Color(0xFFE3E2FF)
                        },
                        dimensioneTv = 28,
                        modifier = Modifier.weight(1f, fill = false),
                        maxLinee = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        }
    }
}
