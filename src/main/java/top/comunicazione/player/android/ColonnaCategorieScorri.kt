/*
 * Hosts the category column: it measures the available height for touch rows, feeds the full
 * category list to ColonnaCategorieLambda0, and scrolls to the focused entry on the remote.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import top.comunicazione.player.core.ColonneStato

/**
 * Scrolls only on the remote while focus is on the categories; in touch mode the user scrolls by
 * hand.
 */
suspend fun colonnaCategorieScorri(
    touch: Boolean,
    stato: ColonneStato,
    ls: LazyListState,
) {
    if (!touch && stato.fuocoSuCategorie) scorriAllaVoce(ls, stato.indiceCategoria, stato.categorie.size)
}

/** La colonna delle categorie delle pagine a colonne (Live e Archivio); sul telecomando segue il fuoco. */
@Composable
fun ColonnaCategorie(stato: ColonneStato, modifier: Modifier, ls: LazyListState, suTap: (Int) -> Unit, fuocoSospeso: Boolean) {
    val touch = LocalTouch.current
    // Restarts only when the index or the focus flag changes; a change to touch or ls alone does
    // not restart the scroll.
    LaunchedEffect(stato.indiceCategoria, stato.fuocoSuCategorie) { colonnaCategorieScorri(touch, stato, ls) }
    BoxWithConstraints(modifier) {
        // Col tocco otto righe nell'altezza disponibile.
        val rigaDp = if (touch) (maxHeight - 20.tv) / 8 else 0.dp
        LazyColumn(Modifier.fillMaxSize(), state = ls, content = ColonnaCategorieLambda0(stato.categorie, stato, touch, fuocoSospeso, suTap, rigaDp))
    }
}
