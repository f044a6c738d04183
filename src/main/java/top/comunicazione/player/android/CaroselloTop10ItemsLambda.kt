/*
 * Turns a title list into top 10 tiles for a LazyRow. Size, tap handling and the shared scroll
 * position are captured at construction, so one instance serves as the row's content.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.State
import androidx.compose.ui.unit.Dp
import top.comunicazione.player.core.Etichette
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.Titolo

class CaroselloTop10ItemsLambda(
    private val elementi: List<Titolo>,
    private val larghezzaTessera: Dp,
    private val altezzaTessera: Dp,
    private val stato: HomeStato,
    private val cella: Int,
    private val suTap: (Titolo) -> Unit,
    private val scorrimento: State<Float>,
    private val etichettaDi: (Titolo) -> Etichette.Etichetta?,
    private val ids4k: Set<String>,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // Keyed by uid, so a film and a series sharing an id stay separate. At position 2.3, the
        // tile at index 2 gets rank 3 and an offset of 0.3.
        scope.itemsIndexed(elementi, key = { _, titolo -> titolo.uid }) { indice, titolo ->
            TesseraTop10(
                titolo,
                indice + 1,
                etichettaDi(titolo),
                titolo.uid in ids4k,
                larghezzaTessera,
                altezzaTessera,
                { scorrimento.value - indice },
                CaroselloTop10TapLambda(stato, cella, indice, suTap, titolo),
            )
        }
    }
}
