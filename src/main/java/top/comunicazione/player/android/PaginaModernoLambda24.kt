/*
 * Fills a LazyRow. Each title becomes one item keyed by its id and drawn by a
 * RigaTitoliItemsLambda that is built once per invoke from the captured row state. A final item
 * keyed "tutto" is added by RigaTitoliPillolaLambda only when mostraTutto is set and the row has
 * titles.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.RigheHome
import top.comunicazione.player.core.Titolo
import top.comunicazione.player.core.Vetrine

// Contenuto della LazyRow di RigaTitoli: un elemento per titolo e, se richiesto, la tessera "tutto"
class PaginaModernoLambda24(
    private val titoli: List<Titolo>,
    private val mostraTutto: kotlin.Boolean,
    private val attiva: kotlin.Boolean,
    private val homeStato: HomeStato,
    private val indiceRiga: kotlin.Int,
    private val rigaScelta: MutableState<(Titolo) -> Unit>,
    private val focalizzata: kotlin.Boolean,
    private val compatta: kotlin.Boolean,
    private val etichette: Vetrine.Etichette?,
    private val chiavi: Set<String>,
    private val selezione: Pair<Set<String>, Set<String>>,
    private val evidenzia: kotlin.Boolean,
    private val onApri: (Titolo) -> Float?,
    private val forma: TessereModerno.Forma,
    private val animata: kotlin.Boolean,
    private val larghezza: kotlin.Int,
    private val altezza: kotlin.Int,
    private val ridotta: kotlin.Boolean,
    private val altreChiavi: Set<String>,
    private val espansa: State<() -> Unit>
) : (LazyListScope) -> Unit {
    override fun invoke(content: LazyListScope) {
        // Keys come from the title id alone. Compose needs keys to be unique within the list, so
        // two titles sharing an id, or one whose id is "tutto", would clash.
        val chiaveTitolo = { _: Int, t: Titolo -> t.id }
        val dimensione = titoli.size
        val chiave = { i: Int -> chiaveTitolo(i, titoli[i]) }
        // A null content type for every index places all items in one reuse pool.
        val tipoContenuto = { _: Int -> null }
        val contenuto = RigaTitoliItemsLambda(titoli, attiva, homeStato, indiceRiga, rigaScelta, focalizzata, compatta, etichette, chiavi, selezione, evidenzia, onApri, forma, animata, larghezza, altezza, ridotta, altreChiavi)
        content.items(dimensione, chiave, tipoContenuto) { i -> contenuto(this, i) }
        // An empty row gets neither title items nor the tile.
        if (mostraTutto && titoli.isNotEmpty()) { val contenutoTutto = RigaTitoliPillolaLambda(larghezza, altezza, attiva, homeStato, indiceRiga, titoli, espansa); content.item(key = "tutto") { contenutoTutto(this) } }
    }
}
