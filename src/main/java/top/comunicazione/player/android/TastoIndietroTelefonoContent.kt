/*
 * Draws a round grey back button with a centred white glyph and runs the supplied callback on tap.
 * The modifier chain is built up step by step on top of the caller's modifier and then given to a
 * centring Box.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.testTag

class TastoIndietroTelefonoContent(
    private val modifier: Modifier,
    private val tag: String,
    private val suTap: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        val size = 52.tvAlto
        var html: Modifier = this.modifier.size(size)
        // Clipping comes before the background, so the rectangular fill is painted inside the
        // circle and shows as round.
        html = html.clip(CircleShape)
        html = html.background(TastoIndietroTelefono.GRIGIO, RectangleShape)
        html = html.testTag(this.tag)
        // Remembered so that the same interaction state is kept across recompositions.
        val interazione = remember { MutableInteractionSource() }
        // Rebuilt only when suTap changes, so clickable gets the same lambda between
        // recompositions.
        val alTap: () -> Unit = remember(this.suTap) { { suTap() } }
        // With indication set to null, a tap shows no ripple or other visual feedback.
        html = html.clickable(
            interactionSource = interazione,
            indication = null,
            onClick = alTap,
        )
        Box(html, contentAlignment = Alignment.Center) {
            Icona(
                "\uf060",
                24,
                Color.White,
            )
        }
    }
}
