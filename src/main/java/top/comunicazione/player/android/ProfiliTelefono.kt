/*
 * Shows the phone profile picker: a vertical list of voci above a row of source buttons. A derived
 * state picks the visible voce closest to the viewport centre through distanzaDalCentro, and
 * ascoltaCentro reports each new centre voce to suCentro. On first composition the list scrolls to
 * the voce matching azione's list and profile number, and each button runs the callback held in
 * its pair.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.clickable
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.semantics.semantics
import kotlin.math.absoluteValue

import top.comunicazione.player.core.Playlist
import top.comunicazione.player.core.ProfiliListe

// Scala visibile di una voce nella lista carosello: 1 al centro, 0.72 ai bordi.
val ScalaProfilo = SemanticsPropertyKey<Float>("ScalaProfilo")
val GRIGIO_T = Color(0xFFB3B3B3)

@Composable
fun ProfiliTelefono(
    applicazione: Applicazione,
    fonti: List<Playlist>,
    voci: List<ProfiliListe.Voce>?,
    azione: Pair<*, *>?,
    sorgentiDisponibili: List<Pair<String, () -> Any?>>?,
    modificaAbilitata: Boolean,
    suCentro: (ProfiliListe.Voce) -> Unit,
    scegli: (ProfiliListe.Voce) -> Unit,
) {
    TelaModerno(true) {
        // One scroll state is shared by the centre calculation, the initial scroll, the row
        // builder and the LazyColumn, so all of them read the same layout.
        val scrollState = rememberLazyListState()
        // Indice della voce visibile più vicina al centro della lista.
        val centro = remember(scrollState) {
            // derivedStateOf makes readers react only when the chosen index changes, not on every
            // scrolled pixel; with no visible items the result is 0. Example: distances -0.6 and
            // 0.4 pick the second item.
            derivedStateOf {
                scrollState.layoutInfo.visibleItemsInfo
                    .minByOrNull { (distanzaDalCentro(scrollState, it.index) ?: 1f).absoluteValue }
                    ?.index ?: 0
            }
        }

        // Keyed on voci, so the collector restarts with the new list whenever it changes.
        LaunchedEffect(voci) { ascoltaCentro(centro, suCentro, voci) }
        // Si parte centrati sul profilo di partenza (lista, numero).
        LaunchedEffect(Unit) {
            val i = voci.orEmpty().indexOfFirst { it.fila == azione?.first && it.profilo?.n == azione.second }
            // This effect runs once; index 0 is already the start position and -1 means no match,
            // so only a later match scrolls.
            if (i > 0) scrollState.scrollToItem(i)
        }

        Column(Modifier.fillMaxSize().background(FONDO), horizontalAlignment = Alignment.CenterHorizontally) {
            // Each voce: avatar (or the "new profile" circle), name, list expiry and list name.
            val voce = remember(voci, fonti) { CercaTvItemsIndexedLambda(ArrayList(voci.orEmpty()), fonti, scrollState, scegli, centro, applicazione) }
            // weight(1f) gives the list all the height the button row leaves over.
            LazyColumn(Modifier.weight(1f), state = scrollState, horizontalAlignment = Alignment.CenterHorizontally) {
                itemsIndexed(voci.orEmpty()) { indice, _ -> voce(this, indice) }
            }
            Row(Modifier.padding(24.tv), horizontalArrangement = Arrangement.spacedBy(16.tv)) {
                sorgentiDisponibili.orEmpty().forEachIndexed { indice, coppia ->
                    PulsanteProfili(coppia.first, false, "profili-pulsante-$indice", azione = ProfiliModernoPairAction(coppia, 0))
                }
            }
        }
    }
}

// Distanza del centro della voce dal centro della viewport, in multipli della
// dimensione della voce: 0 = centrata. Restituisce null se la voce non è visibile.
fun distanzaDalCentro(st: LazyListState, index: Int): Float? {
    val info = st.layoutInfo
    val voce = info.visibleItemsInfo.firstOrNull { it.index == index } ?: return null
    val centro = (info.viewportStartOffset + info.viewportEndOffset) / 2f
    // Example: viewport 0 to 1000 and a voce at offset 600 with size 200 give (600 + 100 - 500) /
    // 200 = 1; negative values lie before the centre. coerceAtLeast(1) keeps a zero-size item from
    // dividing by zero.
    return (voce.offset + voce.size / 2f - centro) / voce.size.coerceAtLeast(1)
}
