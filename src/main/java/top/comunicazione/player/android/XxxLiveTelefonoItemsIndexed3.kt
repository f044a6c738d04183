/*
 * Draws one row of the phone channel list. For each index it takes the Canale from items and marks
 * it selected when its stream id equals that of the channel in preview. It then passes a
 * remembered click action to RigaXxxLive. Composer change flags decide whether the whole item can
 * be skipped.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import top.comunicazione.player.core.Canale

class XxxLiveTelefonoItemsIndexed3(
    private val items: List<*>,
    private val inAnteprima: Canale?,
    private val suCanale: Function1<Any, Any>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val canale = items[index] as Canale
        val anteprima = inAnteprima
        // Selection compares stream ids, so a different Canale object with the same id still
        // counts as the previewed row.
        val areEqual = anteprima?.streamId == canale.streamId
        // The action is rebuilt only when the channel or callback changed. Recompositions with
        // the same inputs reuse the same instance, so the row sees no changed argument.
        val azione = remember(canale, suCanale) { XxxLiveTelefonoAzione(suCanale, canale, 0) }
        // Phone rows are always enabled.
        RigaXxxLive(canale, areEqual, true) { azione() }
    }
}
