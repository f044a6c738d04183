/*
 * Renders one row of the phone programme guide from the riga at index. Rows without a channel
 * become a separator. Channel rows show a logo, the current programme title or the channel name, a
 * second line with the next programme, and a progress bar for the current programme. Guide data is
 * looked up in app.guida.canali by streamId. The row is highlighted when its streamId matches
 * inAnteprima, and a tap hands the channel and its riga to suCanale.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import com.lelegiptv.leleg_iptv.R
import androidx.compose.ui.draw.clip
import top.comunicazione.player.core.Canale
import top.comunicazione.player.core.GuidaElenco.Riga
import top.comunicazione.player.core.LiveStato
import top.comunicazione.player.core.Xui

@Composable
internal fun LazyItemScope.GuidaRigaItem(
    items: List<Riga>,
    stato: LiveStato,
    app: Applicazione,
    inAnteprima: Canale?,
    rigaDp: Dp,
    suCanale: (Canale, Riga) -> Unit,
    adessoS: Long,
    index: Int,
) {
    // items is read directly by position, so index must lie within its bounds; the caller supplies
    // it from itemsIndexed over the same list.
    val riga = items[index]
    val c = riga.canale
    // A riga with no canale is drawn as a separator and returns early, so it gets no click
    // handling, logo or guide lookup.
    if (c == null) {
        SeparatoreTelefono(riga, stato)
        return
    }
    // cg is null when the guide has no entry for this streamId, and every later use is null-safe.
    val cg = app.guida.canali[c.streamId]
    // Focus compares streamIds rather than Canale instances, so an equal channel held in a
    // different object still counts as highlighted.
    val focus = inAnteprima?.streamId == c.streamId
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(rigaDp)
            .testTag(if (focus) "guida-fuoco-canale" else "guida-canale")
            .semantics { contentDescription = c.aVideo }
            .background(if (focus) Color(0x26FFFFFF) else Color.Transparent)
            .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) {
                suCanale(c, riga)
            }
            .padding(horizontal = 28.tv),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The logo box scales with rigaDp, e.g. 100.dp rows give a box 62.dp high and 110.dp wide.
        Box(
            Modifier
                .height(rigaDp * 0.62f)
                .width(rigaDp * 1.1f)
                .clip(forma(8))
                .background(Color(0x33FFFFFF))
                .padding(4.tv),
            contentAlignment = Alignment.TopStart,
        ) { Immagine(c.logo, c.aVideo, R.drawable.noimagefound, true) }
        Column(
            modifier = Modifier.padding(start = 20.tv).weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The first line shows the current programme title, falling back to the channel name
            // when there is no current programme.
            Tsp(
                cg?.ora?.titolo ?: c.aVideo,
                17,
                Color.White,
                600,
                Modifier.testTag("guida-riga-nome"),
            )
            Tsp(
                when {
                    // Without a current programme the second line says so; otherwise it shows the
                    // next title, or the channel name when no next programme is known.
                    cg?.ora == null -> "senza guida"
                    else -> cg.dopo?.let { "Dopo: ${it.titolo}" } ?: c.aVideo
                },
                15,
                GRIGIO,
                modifier = Modifier.testTag("guida-riga-programma"),
            )
            cg?.ora?.let { ora ->
                val i = Xui.secondi(ora.inizio)
                // If either time yields null, or the end is not after the start, the bar is
                // skipped; this also avoids dividing by zero.
                val f = Xui.secondi(ora.fine)
                if (i != null && f != null && f > i) {
                    ((adessoS - i).toFloat() / (f - i))
                        .coerceIn(0f, 1f)
                        .let { frac ->
                            Box(
                                Modifier
                                    .padding(top = 6.tv)
                                    .fillMaxWidth(0.6f)
                                    .height(4.tv)
                                    .clip(forma(2))
                                    .background(Color(0x55FFFFFF)),
                                contentAlignment = Alignment.TopStart,
                            ) { Box(Modifier.fillMaxWidth(frac).fillMaxHeight().background(Color(0xFFE50914))) }
                        }
                }
            }
        }
    }
}
