/*
 * Lays out the phone guide as a lazy vertical list that fills its constrained box, with one
 * GuidaRigaItem per riga. All rows share one height derived from the box. Scrolling goes through
 * the caller's LazyListState, so the caller keeps the scroll position.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.CollectionInfo
import androidx.compose.ui.semantics.collectionInfo
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.max
import top.comunicazione.player.core.Canale
import top.comunicazione.player.core.GuidaElenco.Riga
import top.comunicazione.player.core.LiveStato

@Composable
internal fun BoxWithConstraintsScope.GuidaTelefonoBoxContent(
    spazioCapsula: Dp,
    righe: List<Riga>,
    ls: LazyListState,
    stato: LiveStato,
    app: Applicazione,
    inAnteprima: Canale?,
    suCanale: (Canale, Riga) -> Unit,
    adessoS: Long,
    caricandoDelegate: MutableState<Boolean>,
) {
    // The height aims for six rows in the space left after spazioCapsula, with a 72.dp floor. With
    // 800.dp and 80.dp that gives 120.dp; with 400.dp and 80.dp it would be 53.3.dp, so 72.dp is
    // used.
    val rigaDp = max(72.dp, (maxHeight - spazioCapsula) / 6)
    // collectionInfo reports righe.size rows in one column, separators included.
    LazyColumn(
        modifier = Modifier.fillMaxSize().testTag("guida-lista")
            .semantics { collectionInfo = CollectionInfo(righe.size, 1) },
        state = ls,
    ) {
        // The element is ignored and only the index is passed, because GuidaRigaItem reads the
        // riga from the full list itself.
        itemsIndexed(righe) { index, _ ->
            GuidaRigaItem(righe, stato, app, inAnteprima, rigaDp, suCanale, adessoS, index)
        }
    }
}
