package top.comunicazione.player.android

import androidx.compose.foundation.lazy.LazyListIntervalContent
import androidx.compose.runtime.`Latch$await$2$2`
import androidx.compose.runtime.internal.ComposableLambdaImpl
import top.comunicazione.player.core.ArchivioModernoStato

class ArchivioModernoLambda30(
    private val voci: List<Long>,
    private val selezionati: List<Long>,
    private val tempo: Long,
    private val mostraTutti: Boolean,
    private val attivo: Boolean,
    private val stato: ArchivioModernoStato,
    private val titolo: String,
) : Function1<LazyListIntervalContent, Unit> {
    override fun invoke(
        content: LazyListIntervalContent,
    ): Unit {
        val chiave = ModaleSceltaLambda6(4, selezionati)
        // One event item per entry of voci, keyed from selezionati.
        content.items(voci.size, `Latch$await$2$2`(chiave, 22, voci), PaginaSerieItemsIndexed(1, voci), ComposableLambdaImpl(ColonnaEventiItemsIndexed(voci, tempo, mostraTutti, attivo, stato, titolo), true, -1091073711))
        // Added even when voci is empty, with no key or content type, so the list always holds at
        // least one item.
        content.item(null, null, ComposableLambdaImpl(ArchivioColonnaEventiItem(mostraTutti), true, -978782224))
    }
}
