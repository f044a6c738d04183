/*
 * Fills a lazy grid with one item per entry of items when invoked with the grid's scope. The
 * constructor captures the entries, flags, states, counters and coroutine scope. invoke hands all
 * of them to a PaginaVodGridItem, which then draws each cell from its item index. The same state
 * objects go to every cell, so all cells read and write shared state.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.MutableIntState
import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import top.comunicazione.player.core.Categoria
import top.comunicazione.player.core.MenuTelecomando
import top.comunicazione.player.core.Titolo
import top.comunicazione.player.core.Vetrine

// Adds one grid item per list entry to the LazyVerticalGrid content.
class PaginaVodKtExternalSyntheticLambda11(
    private val items: List<*>,
    private val firstFlag: Boolean,
    private val menuTelecomando: MenuTelecomando,
    private val applicazione: Applicazione,
    private val text: String,
    private val secondFlag: Boolean,
    private val etichette: Vetrine.Etichette,
    private val thirdFlag: Boolean,
    private val firstState: MutableState<*>,
    private val firstIntState: MutableIntState,
    private val scope: CoroutineScope,
    private val secondIntState: MutableIntState,
    private val secondState: MutableState<*>,
    private val counter: AtomicInteger,
    private val titoliOrdinati: TitoliOrdinati,
    private val flagRef: Ref.BooleanRef,
    private val thirdState: MutableState<*>,
    private val thirdIntState: MutableIntState,
    private val fourthState: MutableState<*>,
    private val fifthState: MutableState<*>,
    private val sixthState: MutableState<*>,
    private val seventhState: MutableState<*>,
    private val eighthState: MutableState<*>,
    private val ninthState: MutableState<*>
) : Function1<Any?, Any?> {

    override fun invoke(receiver: Any?): Any? {
        // The receiver must be a LazyGridScope; anything else throws ClassCastException before any
        // item is added.
        val content = receiver as LazyGridScope
        val list = items
        val size = list.size
        // Reads entry i but always returns null, so all cells share one content type.
        val contentType = { i: Int -> list[i]; null }
        // These casts are unchecked: a state holding the wrong element type is not caught here,
        // only later when a cell reads it.
        @Suppress("UNCHECKED_CAST")
        val itemContent = PaginaVodGridItem(
            list as List<Titolo>,
            firstFlag,
            menuTelecomando,
            applicazione,
            text,
            secondFlag,
            etichette,
            thirdFlag,
            firstState as MutableState<Boolean>,
            firstIntState,
            scope,
            secondIntState,
            secondState as MutableState<String>,
            counter,
            titoliOrdinati,
            flagRef,
            thirdState as MutableState<String?>,
            thirdIntState,
            fourthState as MutableState<List<Titolo>>,
            fifthState as MutableState<List<Titolo>>,
            sixthState as MutableState<List<Titolo>>,
            seventhState as MutableState<(String?) -> Boolean>,
            eighthState as MutableState<(String?) -> Boolean>,
            ninthState as MutableState<List<Categoria>>
        )
        // Registers size items with no keys and default spans; for a list of 3 titles, the grid
        // asks itemContent for indices 0, 1 and 2 as they come into view.
        content.items(size, null, null, contentType) { i -> itemContent(this, i) }
        return Unit
    }
}
