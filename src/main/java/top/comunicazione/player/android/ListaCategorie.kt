package top.comunicazione.player.android

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import top.comunicazione.player.core.Categoria
import top.comunicazione.player.core.MenuTelecomando

/**
 * Colonna delle categorie. Al tocco ogni riga è alta un ottavo dello spazio disponibile, tolto un
 * margine.
 */
internal class ListaCategorie(
    private val touch: Boolean,
    private val ls: LazyListState,
    private val voci: List<Categoria>,
    private val menuTc: MenuTelecomando,
    private val suCategoria: (Int) -> Unit,
    private val elenco: TitoliOrdinati,
    private val categorie: MutableState<List<Categoria>>,
    private val zonaCategorie: MutableState<Boolean>,
    private val iCat: MutableIntState,
    private val attiva: MutableState<String>,
    private val carichi: MutableIntState,
) {
    @Composable
    operator fun invoke(boxWithConstraints: BoxWithConstraintsScope) {
        // In touch mode a margin is removed, then the height is split into eight rows. For
        // example, with maxHeight 660.dp and 20.tv giving 20.dp, each row is 80.dp. Outside
        // touch mode the value is never used for height.
        val rigaCatDp = if (touch) ((boxWithConstraints.maxHeight - 20.tv) / 8) else 0.dp
        val content = Modifier.fillMaxSize(1.0f)
        // One CategoriaVoce serves every row, and it is rebuilt on each recomposition.
        val voce = CategoriaVoce(voci, touch, menuTc, suCategoria, categorie, zonaCategorie, iCat, rigaCatDp, elenco, attiva, carichi)
        LazyColumn(content, ls) {
            // The index refers to voci, the same list that CategoriaVoce reads as items.
            itemsIndexed(voci) { index, _ -> voce(index) }
        }
    }
}
