package top.comunicazione.player.android

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.semantics.semantics
import kotlin.math.absoluteValue

import top.comunicazione.player.core.ProfiliListe

// Scala visibile di una voce nella lista carosello: 1 al centro, 0.72 ai bordi.
val ScalaProfilo = SemanticsPropertyKey<Float>("ScalaProfilo")
val GRIGIO_T = Color(0xFFB3B3B3)

@Composable
fun ProfiliTelefono(
    applicazione: Applicazione?,
    fonti: List<*>?,
    voci: ArrayList<ProfiliListe.Voce>?,
    azione: Pair<*, *>?,
    sorgentiDisponibili: ArrayList<*>?,
    modificaAbilitata: Boolean,
    suCentro: (ProfiliListe.Voce) -> Unit,
    scegli: (ProfiliListe.Voce) -> Unit,
) {
    TelaModerno(true) {
        val scrollState = rememberLazyListState()
        // Indice della voce visibile più vicina al centro della lista.
        val centro = remember(scrollState) {
            derivedStateOf {
                // An item with unknown distance counts as 1, the edge. With no visible items the
                // centre falls back to index 0.
                scrollState.layoutInfo.visibleItemsInfo
                    .minByOrNull { (distanzaDalCentro(scrollState, it.index) ?: 1f).absoluteValue }
                    ?.index ?: 0
            }
        }

        // Restarts when voci changes, so the listener always indexes the current list.
        LaunchedEffect(voci) { ascoltaCentro(centro, suCentro, voci) }

        LazyColumn(state = scrollState) {
            // A null list shows no items.
            itemsIndexed(voci.orEmpty()) { indice, voce ->
                Box(
                    Modifier
                        .graphicsLayer(ProfiliTelefonoScalaLambda(scrollState, indice, 0))
                        .semantics(properties = ProfiliTelefonoScalaLambda(scrollState, indice, 1))
                        .clickable { scegli(voce) }
                )
            }
        }
    }
}

// Distanza del centro della voce dal centro della viewport, in multipli della
// dimensione della voce: 0 = centrata. Restituisce null se la voce non è visibile.
fun distanzaDalCentro(st: LazyListState, index: Int): Float? {
    val info = st.layoutInfo
    val voce = info.visibleItemsInfo.firstOrNull { it.index == index } ?: return null
    // Example: viewport 0..1000, item offset 450, size 200 → (450 + 100 − 500) / 200 = 0.25.
    val centro = (info.viewportStartOffset + info.viewportEndOffset) / 2f
    // Size is clamped to at least 1 so a zero-size item never divides by zero.
    return (voce.offset + voce.size / 2f - centro) / voce.size.coerceAtLeast(1)
}
