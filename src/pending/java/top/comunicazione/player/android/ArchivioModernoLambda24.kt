package top.comunicazione.player.android

import androidx.compose.foundation.lazy.LazyListIntervalContent
import androidx.compose.runtime.`Latch$await$2$2`
import androidx.compose.runtime.internal.ComposableLambdaImpl
import kotlin.io.`FilesKt__FileReadWriteKt$readLines$1`

/**
 * Fills a pill row's LazyRow with one item per entry of voci; an empty voci adds nothing.
 */
class ArchivioModernoLambda24(
    private val voci: ArrayList<String>,
    private val selezionati: List<String>,
    private val evidenzia: Boolean,
    private val sezione: Int,
    private val riga: Int,
    private val titolo: String,
    private val alSelezione: (Any?) -> Unit,
    private val chiudibile: Boolean,
    private val pillole: List<String>,
) : Function1<LazyListIntervalContent, Unit> {
    override fun invoke(
        content: LazyListIntervalContent,
    ): Unit {
        val chiave = ModaleSceltaLambda6(5, selezionati)
        // The key and type lambdas see only selezionati and voci; all the row settings reach just
        // the item lambda.
        content.items(voci.size, `Latch$await$2$2`(chiave, 23, voci), `FilesKt__FileReadWriteKt$readLines$1`(4, voci), ComposableLambdaImpl(RigaPilloleItemsIndexed(voci, evidenzia, sezione, riga, titolo, alSelezione, chiudibile, pillole), true, -1091073711))
    }
}
