/*
 * Draws one entry of a horizontal title row in a lazy list. invoke, called for each index, takes
 * the title at that index and picks the tile from the flags: pillola is checked before canali, and
 * a title card is the fallback. Every tile gets the same click modifier, which reports the index
 * through suTap.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import top.comunicazione.player.core.Titolo

// Elemento della riga orizzontale dei titoli: pillola, canale o scheda titolo.
class RigaTitoloCerca(
    private val items: List<Titolo>,
    private val aFuoco: Boolean,
    private val colonna: Int,
    private val suTap: (Int) -> Unit,
    private val pillola: Boolean,
    private val pillole: List<String>,
    private val canali: Boolean,
    private val touch: Boolean,
) {
    @Composable
    fun LazyItemScope.invoke(index: Int) {
        val t = items[index]
        // Focus needs both the row focus and a matching column: with colonna 2 only index 2 is
        // highlighted, and nothing is highlighted when aFuoco is false.
        val z = aFuoco && colonna == index
        // Click senza indicazione visiva: il fuoco è già mostrato dalla tessera.
        val interaction = remember { MutableInteractionSource() }
        val click = Modifier.clickable(interaction, null) { suTap(index) }
        when {
            pillola -> Ordine.TesseraPillola(t, z, pillole, click)
            canali -> Ordine.TesseraCanale(t, z, touch, click)
            else -> Box(
                modifier = Modifier.width((if (touch) 150 else 200).tv)
                    .let { if (z) it.testTag("cerca-fuoco-titolo") else it },
                contentAlignment = Alignment.TopStart,
            ) { Ordine.SchedaTitolo(t, z, click, true) }
        }
    }
}
