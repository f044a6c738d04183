/*
 * Fills the VOD category LazyColumn: one PaginaVodCategoriaRigaLista row per entry in voci. Each
 * row gets the same shared focus and selection state, meaning the zone flags, the indices, the
 * category list and the titles.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import top.comunicazione.player.core.Categoria
import top.comunicazione.player.core.MenuTelecomando

// Contenuto della LazyColumn delle categorie VOD: una riga per categoria.
internal class PaginaVodCategorieLazyContent(
    private val voci: List<Categoria>,
    private val inZonaCategorie: Boolean,
    private val telecomando: MenuTelecomando,
    private val suCategoria: (Int) -> Unit,
    private val zonaCategorie: MutableState<Boolean>,
    private val categorie: MutableState<List<Categoria>>,
    private val iCat: MutableIntState,
    private val misura: Float,
    private val elenco: TitoliOrdinati,
    private val zonaCarosello: MutableState<Boolean>,
    private val iCarosello: MutableIntState,
) : (LazyListScope) -> Unit {
    /**
     * Called by the lazy list with its scope. It renders the voci and inZonaCategorie values fixed
     * when this object was built.
     */
    override fun invoke(scope: LazyListScope) {
        // itemsIndexed gives each row its position, passed on as idx. An empty voci produces no
        // rows.
        scope.itemsIndexed(voci) { idx, cat ->
            PaginaVodCategoriaRigaLista(
                cat,
                idx,
                inZonaCategorie,
                telecomando,
                suCategoria,
                zonaCategorie,
                categorie,
                iCat,
                misura,
                elenco,
                zonaCarosello,
                iCarosello,
            )
        }
    }
}
