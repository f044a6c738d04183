/*
 * Sizes and draws a fixed-column lazy grid of title cards, deriving card width from the measured
 * width; celleGriglia fills the cells from the shared title, loading and failure states. On
 * non-touch devices, changes to the state's index or zone drive the scroll.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import top.comunicazione.player.core.Titolo
import top.comunicazione.player.core.VisualizzaTuttoStato

/**
 * Griglia "Visualizza tutto": [colonne] colonne di card, la cui larghezza viene ricavata dallo spazio
 * disponibile (al netto dei bordi e degli spazi tra le colonne) e l'altezza dal rapporto 2:3.
 */
@Composable
internal fun VisualizzaTuttoGriglia(m: Modifier, bordo: Int, colonne: Int, touch: Boolean, gs: LazyGridState, stato: VisualizzaTuttoStato, app: Applicazione, titoli: MutableState<List<Titolo>>, caricando: MutableState<Boolean>, fallita: MutableState<Boolean>, genereDi: MutableState<(String?) -> String?>) {
    BoxWithConstraints(m) {
        val spazio = LocalScala.current
        // The same gap feeds both the width formula and the grid spacings, so the cards fit only
        // while the two stay in step.
        val gap = 14
        // Width divided by LocalScala.current, minus both borders and colonne - 1 gaps, split
        // evenly and truncated; e.g. 960, scale 1, bordo 40, 5 columns: (960 - 80 - 56) / 5 =
        // 164.8, so 164.
        val cardW = ((this.maxWidth.value / spazio - bordo * 2 - gap * (colonne - 1)) / colonne).toInt()
        // Integer arithmetic: 164 * 3 / 2 gives 246.
        val cardH = cardW * 3 / 2

        // Solo in tv: il fuoco del D-pad guida lo scroll della griglia.
        if (!touch) LaunchedEffect(stato.indice, stato.zona) {
            // The effect restarts, cancelling a running scroll, whenever indice or zona changes;
            // the range check skips indices beyond the loaded titles, such as any index while the
            // list is empty.
            if (stato.zona == VisualizzaTuttoStato.Zona.GRIGLIA && stato.indice in titoli.value.indices) gs.animateScrollToItem(stato.indice)
        }

        LazyVerticalGrid(
            columns = GridCells.Fixed(colonne),
            modifier = Modifier.fillMaxSize().testTag("tutto-griglia"),
            state = gs,
            contentPadding = PaddingValues(
                start = bordo.tv, end = bordo.tv, top = 4.tv,
                bottom = maxOf(60.tv, LocalSpazioCapsula.current + 8.dp)
            ),
            horizontalArrangement = Arrangement.spacedBy(gap.tv),
            verticalArrangement = Arrangement.spacedBy(gap.tv)
        ) {
            celleGriglia(titoli, caricando, fallita, stato, touch, cardW, cardH, app, genereDi)
        }
    }
}
