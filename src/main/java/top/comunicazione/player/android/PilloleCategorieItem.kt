/*
 * Draws one pill in the category bar for the entry at indice and opens that category when tapped.
 * It compares indice with stato.indiceCategoria to pick the "chosen" state. It also uses the touch
 * and inZona flags to pick the focused look, and both states feed the colours, test tags and font
 * weight.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import top.comunicazione.player.core.ArchivioModernoStato
import top.comunicazione.player.core.ArchivioServer

@Composable
private fun PilloleCategorieItem(
    items: List<ArchivioServer.Categoria>,
    touch: Boolean,
    inZona: Boolean,
    stato: ArchivioModernoStato,
    indice: Int
) {
    // indice must be a valid position in items, or the lookup throws.
    val categoria = items[indice]
    // The focused look appears only off touch, while focus is in this bar and on the current
    // category; touch devices never show it.
    val acceso = !touch && inZona && indice == stato.indiceCategoria
    // The chosen state ignores touch and focus, so on touch devices the current pill is marked
    // only by the translucent background and bold text.
    val scelta = indice == stato.indiceCategoria
    // The clip shape gets half this height (26 or 28), and the same height sets the box.
    val altezza = if (touch) 52 else 56
    // The background is white when focused, translucent white when only chosen, and dark grey
    // otherwise; a tap shows no ripple and calls apriCategoria(indice).
    Box(
        contentAlignment = Alignment.Center,
        modifier = Modifier
            .height(altezza.tv)
            .testTag(if (acceso) "archivio-fuoco-categoria" else "archivio-categoria")
            .semantics { this[IdCella] = "categoria:$indice" }
            .clip(forma(altezza / 2))
            .background(
                if (acceso) Color.White else if (scelta) Color(0x59FFFFFF) else Color(
                    0xFF2B2B2B
                )
            )
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null
            ) { stato.apriCategoria(indice) }
            .padding(horizontal = 24.tv)
    ) {
        // This zero-size box draws nothing and only exposes a test tag marking the chosen pill.
        if (scelta) {
            Box(
                Modifier
                    .size(0.tv)
                    .testTag("archivio-categoria-accesa")
            )
        }
        // The label is black on the white focused pill and white otherwise. It is bolder when
        // chosen or focused and is cut to one line with an ellipsis.
        T(
            categoria.nome,
            color = if (acceso) Color.Black else Color.White,
            fontWeight = if (scelta || acceso) 700 else 600,
            size = if (touch) 18 else 22,
            maxLines = 1,
            ellipsis = true
        )
    }
}
