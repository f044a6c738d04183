package top.comunicazione.player.android

import androidx.compose.foundation.lazy.grid.LazyGridIntervalContent
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.internal.ComposableLambdaImpl
import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import top.comunicazione.player.core.MenuTelecomando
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
        // Registers all entries in one interval instead of making one call per item. Throws if the
        // receiver is not a LazyGridIntervalContent.
        val content = receiver as LazyGridIntervalContent
        val list = items
        // The size is read once here, so entries added to the list later appear only after this
        // runs again. An empty list adds no items.
        val size = list.size
        // The content type is looked up per index from the same list. The grid reuses item
        // compositions only between slots with equal types.
        val contentType = `PaginaSerieKt$FilaCast$lambda$90$lambda$89$$inlined$itemsIndexed$default$2`(20, list)
        // Every captured value is passed to the item content unchanged. All items share these
        // states and the counter, so a write from one item is seen by all of them.
        val itemContent = `PaginaVodKt$PaginaVod$lambda$109$lambda$108$lambda$107$lambda$106$lambda$105$$inlined$itemsIndexed$default$4`(
            list,
            firstFlag,
            menuTelecomando,
            applicazione,
            text,
            secondFlag,
            etichette,
            thirdFlag,
            firstState,
            firstIntState,
            scope,
            secondIntState,
            secondState,
            counter,
            titoliOrdinati,
            flagRef,
            thirdState,
            thirdIntState,
            fourthState,
            fifthState,
            sixthState,
            seventhState,
            eighthState,
            ninthState
        )
        // A null key makes the grid key items by position. When the list reorders, state held
        // inside an item follows its index, not its entry.
        content.`items$1`(size, null, contentType, ComposableLambdaImpl(itemContent, true, 1229287273))
        return Unit
    }
}
