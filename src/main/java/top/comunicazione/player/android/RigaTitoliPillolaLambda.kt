/*
 * Draws the PillolaTutto at the end of a title row, using items.size as its position so that focus
 * lands there after the last title.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.Titolo

class RigaTitoliPillolaLambda(
    private val larga: Int,
    private val alta: Int,
    private val touch: Boolean,
    private val stato: HomeStato,
    private val index: Int,
    private val items: List<Titolo>,
    private val tuttoOra: State<() -> Unit>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        val fuocoIn = !touch && aFuocoNellaRiga(stato, index, items.size)
        // The remembered wrapper reads tuttoOra.value on click, so the latest action runs without
        // recomposing.
        PillolaTutto(larga, alta, fuocoIn, remember(tuttoOra) { { tuttoOra.value() } })
    }
}
