/*
 * Draws one row of the TV channel list and selects rows by position rather than by stream id. A
 * row is highlighted only when inElenco is true and its index equals live.indiceLista. Skipping,
 * the remembered click action and the row call work as in the phone list, except that rows are
 * passed as disabled.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import top.comunicazione.player.core.Canale
import top.comunicazione.player.core.LiveStato

class XxxLiveTvItemsIndexed3(
    private val items: List<*>,
    private val inElenco: Boolean,
    private val live: LiveStato,
    private val suCanale: Function1<Any, Any>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val canale = items[index] as Canale
        // For example, with inElenco true and indiceLista 3, only the item at index 3 is
        // selected; with inElenco false, no row is.
        val selezionato = inElenco && index == live.indiceLista
        // The action is rebuilt only when the channel or callback changes, so unchanged rows
        // keep the same lambda between recompositions.
        val azione = remember(canale, suCanale) { XxxLiveTelefonoAzione(suCanale, canale, 4) }
        // Unlike the phone list, rows here are passed enabled false.
        RigaXxxLive(canale, selezionato, false) { azione() }
    }
}
