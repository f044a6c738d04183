/*
 * Draws one row of the TV channel list and selects rows by position rather than by stream id. A
 * row is highlighted only when inElenco is true and its index equals live.indiceLista. Skipping,
 * the remembered click action and the row call work as in the phone list, except that rows are
 * passed as disabled.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.lazy.LazyItemScopeImpl
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import kotlin.jvm.internal.Lambda
import top.comunicazione.player.core.Canale
import top.comunicazione.player.core.LiveStato

class XxxLiveTvItemsIndexed3(
    private val items: List<*>,
    private val inElenco: Boolean,
    private val live: LiveStato,
    private val suCanale: Function1<Any, Any>,
) : Lambda<Any>(4), Function4<Any, Any, Any, Any, Any> {
    override fun invoke(p1: Any, p2: Any, p3: Any, p4: Any): Any {
        val itemScope = p1 as LazyItemScopeImpl
        val index = (p2 as Number).toInt()
        val impl = p3 as ComposerImpl
        val flags = (p4 as Number).toInt()
        // The low bits (mask 6) record whether the item scope changed: if the caller left them
        // unset, the scope is compared and 4 or 2 is stored.
        val dirty = if (flags and 6 == 0) flags or if (impl.changed(itemScope)) 4 else 2 else flags
        // Skip the item when neither the scope nor the index changed
        if ((if (flags and 48 == 0) dirty or if (impl.changed(index)) 32 else 16 else dirty) and 147 == 146 && impl.skipping) {
            impl.skipToGroupEnd()
        } else {
            val canale = items[index] as Canale
            impl.startReplaceGroup(2091494949)
            // For example, with inElenco true and indiceLista 3, only the item at index 3 is
            // selected; with inElenco false, no row is.
            val selezionato = inElenco && index == live.indiceLista
            impl.startReplaceGroup(-902361731)
            val function = suCanale
            val functionChanged = impl.changed(function)
            val changed = impl.changed(canale) or functionChanged
            var remembered = impl.rememberedValue()
            // The action is rebuilt only when the channel or callback changes, so unchanged rows
            // keep the same lambda between recompositions.
            if (changed || remembered == Composer.Empty) {
                // Kind 4 behaves like every other kind and just calls suCanale with this channel.
                remembered = XxxLiveTelefonoAzione(function, canale, 4)
                impl.updateRememberedValue(remembered)
            }
            val azione = remembered as Function0<*>
            impl.end(false)
            // Unlike the phone list, rows here are passed enabled false, and 384 is the fixed
            // changed mask.
            RigaXxxLive(
                canale, selezionato, false, azione,
                impl, 384
            )
            impl.end(false)
        }
        return Unit
    }
}
