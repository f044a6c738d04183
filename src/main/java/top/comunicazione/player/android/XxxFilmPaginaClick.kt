/*
 * Handles a tap on a category tab. With touch input and a tab other than stato.pillola, it flags
 * the scroll as programmatic and animates lr to that tab, then reports the index.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import top.comunicazione.player.core.XxxStato

class XxxFilmPaginaClick(
    private val touch: Boolean,
    private val index: Int,
    private val stato: XxxStato,
    private val scope: CoroutineScope,
    private val suCategoria: (Int) -> Unit,
    private val programmatico: MutableState<Boolean>,
    private val lr: LazyListState,
) : Function0<Unit> {
    override operator fun invoke() {
        if (touch && index != stato.pillola) {
            // lo scorrimento e' programmatico: il carosello fermo non deve riselezionare la categoria
            programmatico.value = true
            scope.launch {
                lr.animateScrollToItem(index)
            }
        }
        // This runs even when no scroll starts, and it runs before a launched animation completes.
        suCategoria(index)
    }

}
