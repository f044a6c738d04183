package top.comunicazione.player.android

import androidx.compose.foundation.lazy.LazyListIntervalContent
import androidx.compose.runtime.`Latch$await$2$2`
import androidx.compose.runtime.internal.ComposableLambdaImpl
import top.comunicazione.player.core.ArchivioModernoStato

/**
 * Builds one LazyRow body over voci; classId 0 and any other value differ only in the tags handed
 * to the key, content-type and item lambdas.
 */
class ArchivioModernoLambda11(
    private val voci: List<Any?>,
    private val selezionati: List<Any?>,
    private val stato: ArchivioModernoStato,
    private val classId: Int,
) : Function1<LazyListIntervalContent, Unit> {
    override fun invoke(
        content: LazyListIntervalContent,
    ): Unit {
        // classId selects which of the merged LazyRow bodies runs
        when (classId) {
            0 -> {
                val chiave = ModaleSceltaLambda6(2, selezionati)
                // One item per entry of voci, so an empty list adds no items.
                content.items(voci.size, `Latch$await$2$2`(chiave, 25, voci), PaginaSerieItemsIndexed(3, voci), ComposableLambdaImpl(ListaCorrelatiItemsIndexed(voci, stato, 1), true, -1091073711))
            }
            else -> {
                val chiave = ModaleSceltaLambda6(3, selezionati)
                content.items(voci.size, `Latch$await$2$2`(chiave, 26, voci), PaginaSerieItemsIndexed(4, voci), ComposableLambdaImpl(ListaCorrelatiItemsIndexed(voci, stato, 2), true, -1091073711))
            }
        }
    }
}
