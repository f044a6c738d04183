/*
 * Gives the full-screen card content a modifier that fills the screen and adds the animation's
 * graphics layer, drawing and semantics. Each part is built from animSopra and remembered, so it
 * is rebuilt only when its inputs change.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.semantics.semantics

/**
 * Contenuto della scheda a tutto schermo, col layer grafico, il disegno e la
 * semantica dell'animazione.
 */
@Composable
internal fun ContenutoAnimato(
    contenuto: @Composable (Modifier) -> Unit,
    animSopra: SchedaSopraAnimazione,
    altezzaSchermoPx: Float,
) {
    contenuto(
        Modifier
            .fillMaxSize()
            .graphicsLayer(
                remember(animSopra, altezzaSchermoPx) {
                    // Also keyed on altezzaSchermoPx, so a change in screen height rebuilds the
                    // layer block.
                    schedaTelefonoGrafica(animSopra, altezzaSchermoPx)
                },
            )
            .drawWithContent(remember(animSopra) { rigaSquadre(animSopra, 1) })
            .semantics(properties = remember(animSopra) { rigaSquadre(animSopra, 2) }),
    )
}
