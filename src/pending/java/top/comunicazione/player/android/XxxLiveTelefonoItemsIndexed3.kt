/*
 * Draws one row of the phone channel list. For each index it takes the Canale from items and marks
 * it selected when its stream id equals that of the channel in preview. It then passes a
 * remembered click action to RigaXxxLive. Composer change flags decide whether the whole item can
 * be skipped.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.lazy.LazyItemScopeImpl
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import kotlin.jvm.internal.Lambda
import top.comunicazione.player.core.Canale

class XxxLiveTelefonoItemsIndexed3(
    private val items: List<*>,
    private val inAnteprima: Canale?,
    private val suCanale: Function1<Any, Any>,
) : Lambda<Any>(4), Function4<Any, Any, Any, Any, Any> {
    override fun invoke(p1: Any, p2: Any, p3: Any, p4: Any): Any {
        val itemScope = p1 as LazyItemScopeImpl
        val index = (p2 as Number).toInt()
        val impl = p3 as ComposerImpl
        val flags = (p4 as Number).toInt()
        // The low bits (mask 6) record whether the item scope changed: if the caller left them
        // unset, the scope is compared and 4 (changed) or 2 (same) is stored.
        val dirty = if (flags and 6 == 0) flags or if (impl.changed(itemScope)) 4 else 2 else flags
        // Skip the item when neither the scope nor the index changed
        if ((if (flags and 48 == 0) dirty or if (impl.changed(index)) 32 else 16 else dirty) and 147 == 146 && impl.skipping) {
            // For example, an unchanged scope (2) and index (16), plus bit 128 from the caller
            // with bit 1 clear, mask to 146, so the row is skipped when the composer allows it.
            impl.skipToGroupEnd()
        } else {
            val canale = items[index] as Canale
            impl.startReplaceGroup(133456653)
            val anteprima = inAnteprima
            // Selection compares stream ids, so a different Canale object with the same id still
            // counts as the previewed row.
            val areEqual = anteprima?.streamId == canale.streamId
            impl.startReplaceGroup(835591092)
            val function = suCanale
            val functionChanged = impl.changed(function)
            val changed = impl.changed(canale) or functionChanged
            var remembered = impl.rememberedValue()
            // The action is rebuilt only when the channel or callback changed or nothing was
            // stored yet. Recompositions with the same inputs reuse the same instance, so the row
            // sees no changed argument.
            if (changed || remembered == Composer.Empty) {
                remembered = XxxLiveTelefonoAzione(function, canale, 0)
                impl.updateRememberedValue(remembered)
            }
            val azione = remembered as Function0<*>
            impl.end(false)
            // Phone rows are always enabled, and 384 is the fixed changed mask passed to the row.
            RigaXxxLive(
                canale, areEqual, true, azione,
                impl, 384
            )
            impl.end(false)
        }
        return Unit
    }
}
