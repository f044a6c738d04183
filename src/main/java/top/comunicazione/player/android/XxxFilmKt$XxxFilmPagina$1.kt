/*
 * Lays out the category page as a lazy row that extends to the left screen edge, and keeps the row
 * and the selected index inVista in step. On touch devices the row drives the selection: scrolling
 * reports the first visible index through suCategoria, except during a tap animation. Otherwise
 * the selection drives the row, jumping to inVista whenever it or the list size changes. An empty
 * list shows a message instead, chosen by whether the categories have loaded.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import top.comunicazione.player.core.Categoria
import top.comunicazione.player.core.XxxCategorie
import top.comunicazione.player.core.XxxStato

/** Allarga la riga di [rientro] verso sinistra, fino al bordo dello schermo. */
fun Modifier.finoAlBordo(rientro: Dp): Modifier = layout { misurabile, vincoli ->
    val extra = rientro.roundToPx()
    // Widening maxWidth by extra lets the child measure into the indent. For example, maxWidth
    // 1000 px with extra 120 allows 1120. Unbounded constraints pass through unchanged.
    val p = misurabile.measure(if (vincoli.hasBoundedWidth) vincoli.copy(maxWidth = vincoli.maxWidth + extra) else vincoli)
    // This reports the width minus extra, never below 0, and shifts the child left by extra so its
    // right edge stays put. For example, a child 1120 px wide is reported as 1000 and drawn from
    // -120.
    layout((p.width - extra).coerceAtLeast(0), p.height) { p.place(-extra, 0) }
}

/**
 * **Film XXX — pagina** con le sotto-categorie in una **riga orizzontale**.
 */
class XxxFilmPaginaBoxContent(private val touch: Boolean, private val inVista: Int, private val categorie: List<Categoria>, private val app: Applicazione, private val stato: XxxStato, private val suCategoria: (Int) -> Unit, private val caricate: Boolean, private val immagini: List<XxxCategorie.Voce>, private val inCarosello: Boolean, private val scope: CoroutineScope) {
    @Composable
    operator fun invoke(props: BoxWithConstraintsScope) {
        // On touch, each tile is 42% of the screen width, for example 168 dp on a 400 dp screen.
        val larghezza = if (touch) LocalConfiguration.current.screenWidthDp.dp * 0.42f else 259.tv
        val colonne = if (touch) 0 else 3
        val lr = ricordaLista("xxx-carosello", inVista, colonne)
        val programmatico = remember { mutableStateOf(false) }
        // Keying on the list size restarts the collector when the number of categories changes.
        if (touch) LaunchedEffect(lr, categorie.size) {
            snapshotFlow { lr.firstVisibleItemIndex }.collect { indice ->
                if (!programmatico.value) suCategoria(indice)
            }
        }
        if (!touch) LaunchedEffect(inVista, categorie.size) {
            // The guard skips indices outside the list, such as -1 or a selection left over after
            // the list shrinks.
            if (inVista in categorie.indices) lr.scrollToItem(inVista)
        }
        // finoAlBordo moves the row left by this amount and contentPadding adds it back. The first
        // tile therefore keeps the indent, while scrolled tiles reach the screen edge.
        val rientro: Dp = if (touch) 0.dp else 60.tv + rientroMenu()
        if (categorie.isEmpty()) {
            T(if (caricate) "Nessun titolo in questa pagina" else "Carico…", if (touch) 20 else 26, GRIGIO, modifier = Modifier.padding(top = 20.tv).testTag("xxx-vuoto"))
        } else {
            val voce = CategoriaItemContent(categorie, immagini, inVista, inCarosello, larghezza, touch, stato, scope, lr, suCategoria, programmatico)
            LazyRow(modifier = Modifier.fillMaxWidth().finoAlBordo(rientro).padding(top = 14.tv).testTag("xxx-carosello"), state = lr, contentPadding = PaddingValues(start = rientro, end = 40.tv), horizontalArrangement = Arrangement.spacedBy(14.tv)) {
                itemsIndexed(categorie) { indice, _ ->
                    voce(this, indice)
                }
            }
        }
    }
}
