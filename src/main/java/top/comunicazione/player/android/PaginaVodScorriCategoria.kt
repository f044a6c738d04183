package top.comunicazione.player.android

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import top.comunicazione.player.core.Categoria

// Scorre la lista categorie VOD fino alla voce a fuoco, se non si usa il touch.
suspend fun paginaVodScorriCategoria(
    touch: Boolean,
    ls: LazyListState,
    zonaCategorie: MutableState<Boolean>,
    iCat: MutableIntState,
    categorie: MutableState<List<Categoria>>,
) {
    // Touch users scroll by hand, and outside the category zone the focus isn't on this list, so
    // it isn't moved.
    if (!touch && zonaCategorie.value) {
        scorriAllaVoce(ls, iCat.intValue, categorie.value.size)
    }
}
