/*
 * Fills a LazyRow with one SezioneGenere per section and category pair. Each item looks up its
 * circle graphic in GraficaCategorieStato and reports clicks with its index.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import top.comunicazione.player.core.Categoria
import top.comunicazione.player.core.GraficaCategorieStato
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.RigheHome
import top.comunicazione.player.core.Titolo

// Contenuto della LazyRow: un elemento per titolo
class PaginaModernoLambda29(
    private val titoli: List<Pair<String, Categoria>>,
    private val attiva: kotlin.Boolean,
    private val homeStato: HomeStato,
    private val indiceRiga: kotlin.Int,
    private val grafica: GraficaCategorieStato,
    private val larghezza: kotlin.Int,
    private val rigaScelta: MutableState<(Int) -> Unit>
) : (LazyListScope) -> Unit {
    override fun invoke(content: LazyListScope) {
        // The key is the section and the category id joined by a colon, so ("film", id "7") gives
        // "film:7".
        val chiaveTitolo = { _: Int, g: Pair<String, Categoria> -> g.first + ":" + g.second.id }
        val dimensione = titoli.size
        val chiave = { i: Int -> chiaveTitolo(i, titoli[i]) }
        val tipoContenuto = { _: Int -> null }
        content.items(dimensione, chiave, tipoContenuto) { i ->
            val genere = titoli[i]
            // The graphic lookup scans every category entry for a match on both sez and cat, and
            // passes null when none matches. The click reads rigaScelta.value only when it fires,
            // so a replaced callback is the one used.
            SezioneGenere(genere, larghezza, homeStato, indiceRiga, i, attiva,
                grafica.voci.categorie.firstOrNull { it.sez == genere.first && it.cat == genere.second.id }?.grafica?.cerchio) { rigaScelta.value(i) }
        }
    }
}
