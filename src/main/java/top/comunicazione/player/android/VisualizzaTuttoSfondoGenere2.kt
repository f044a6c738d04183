/*
 * Draws a genre backdrop image in a box sized to 16:9 of the available width, then stacks
 * translucent layers over it. The touch flag chooses how the image is requested and whether a
 * left-edge fade is added. Layers paint in declaration order, so each later box covers the earlier
 * ones.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import top.comunicazione.player.core.UsoImmagine

class VisualizzaTuttoSfondoGenere2(
    val url: String,
    val touch: Boolean
) {

    // Sfondo 16:9 del genere con velature sovrapposte.
    @Composable
    operator fun BoxWithConstraintsScope.invoke() {
        // Height follows the scope's maxWidth, so a 360dp width gives a 202.5dp height.
        Box(
            modifier = Modifier.fillMaxWidth(1f).height(maxWidth * 9f / 16f)
        ) {
            // Only the non-touch path passes UsoImmagine.HERO; the touch path relies on the
            // default usage.
            if (!touch) {
                Immagine(url, "", 0, usa = UsoImmagine.HERO)
            } else {
                Immagine(url, "", 0)
            }
            // Uniform tint over the whole image, drawn beneath the gradients.
            Box(
                Modifier.fillMaxSize(1f)
                    .background(
                        Color(
                            1493172224
                        ), RectangleShape
                    )
            )
            if (touch) {
                // Fades from Moderno.fondo at the left edge to transparent at 45% of the width.
                Box(
                    Modifier.fillMaxSize(1f)
                        .background(
                            Brush.horizontalGradient(
                                0f to Moderno.fondo,
                                0.45f to Color.Transparent
                            )
                        )
                )
            }
            // Clear through the top quarter, then reaches Moderno.fondo at 85% of the height, so
            // the bottom blends into the background.
            Box(
                Modifier.fillMaxSize(1f)
                    .background(
                        Brush.verticalGradient(
                            0.25f to Color.Transparent,
                            0.85f to Moderno.fondo
                        )
                    )
            )
        }
    }
}
