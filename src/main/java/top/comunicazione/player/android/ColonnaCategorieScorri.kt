package top.comunicazione.player.android

import androidx.compose.foundation.lazy.LazyListState
import top.comunicazione.player.core.ColonneStato

suspend fun colonnaCategorieScorri(
    touch: Boolean,
    stato: ColonneStato,
    ls: LazyListState,
) {
    // Scrolling follows focus only in non-touch mode while the categories hold focus.
    if (!touch && stato.fuocoSuCategorie) scorriAllaVoce(ls, stato.indiceCategoria, stato.categorie.size)
}
