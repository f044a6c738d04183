package top.comunicazione.player.android

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import top.comunicazione.player.core.Canale
import top.comunicazione.player.core.ColonneStato

// Corpo del BoxWithConstraintsScope (zona lista): «LazyColumn» dei canali a tutta dimensione.
// Col touch il margine vale un ottavo dell'altezza disponibile, altrimenti zero.
internal class ColonnaListaContenuto(
    private val touch: Boolean,
    private val ls: LazyListState,
    private val lista: List<Canale>,
    private val stato: ColonneStato,
    private val fuocoSospeso: Boolean,
    private val suLungo: (Canale) -> Unit,
    private val suTap: (Canale) -> Unit,
    private val numeri: Boolean,
    private val suCuore: (Canale) -> Unit,
    private val preferiti: Set<String>
) {
    // La logica delle righe è in «ColonnaListaLambda» (content).
    @Composable
    operator fun BoxWithConstraintsScope.invoke() {
        val altezzaPagina = maxHeight
        // With touch on, a box 800dp high gives 100dp of padding, so any change in maxHeight
        // changes the padding and rebuilds the rows.
        val padding = if (touch) altezzaPagina / 8 else 0.dp
        // Il contenuto viene ricreato solo quando cambia uno dei valori che cattura.
        val righe = remember(
            lista, touch, stato, fuocoSospeso, suLungo, suTap,
            padding, numeri, suCuore, preferiti
        ) {
            // Every value passed here must also be a remember key, otherwise the rows keep
            // capturing a stale value.
            ColonnaListaLambda(
                lista, touch, stato, fuocoSospeso, suLungo, suTap,
                padding, numeri, suCuore, preferiti
            )
        }
        // Scroll position lives in ls, which comes from outside, so rebuilding the rows does not
        // reset it.
        LazyColumn(
            state = ls,
            modifier = Modifier.fillMaxSize(),
            content = righe
        )
    }
}
