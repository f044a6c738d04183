/*
 * Shows an icon bouncing vertically without end, using one infinite transition per icon whose
 * cycle length and start delay both depend on indice, so neighbouring icons fall out of step. Each
 * cycle drives a value from 0 to 1 and back, which becomes a vertical shift of up to 30 px whose
 * direction is set by the parity of indice + offset.
 */
package top.comunicazione.player.android

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.StartOffset
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.keyframes
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Icona che salta in verticale durante la prova; icone vicine si muovono in versi
 * opposti.
 */
@Composable
internal fun IconeInMovimento(icon: ImageVector, size: Dp, indice: Int, offset: Int) {
    val salta = rememberInfiniteTransition(label = "prova-$indice")
    val balzo by salta.animateFloat(
        initialValue = 0f, targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = keyframes {
                // The cycle runs from 400 to 900 ms for non-negative indice; for example, indice 7
                // gives 7 % 5 = 2, so 650 ms, peaking at 325 ms.
                durationMillis = 400 + (indice % 5) * 125
                0f at 0; 1f at durationMillis / 2; 0f at durationMillis
            },
            repeatMode = RepeatMode.Restart,
            initialStartOffset = StartOffset((indice % 7) * 200)
        ),
        label = "prova-salta"
    )
    // The shift is applied only to the drawn layer, so the box keeps its layout size and position.
    Box(
        modifier = Modifier.padding(2.dp)
            // Spostamento fino a 30 px, verso alterno secondo la posizione.
            .graphicsLayer { translationY = balzo * 30f * (if ((indice + offset) % 2 == 0) 1 else -1) },
        contentAlignment = Alignment.Center
    ) {
        Icon(icon, null, tint = Color.White, modifier = Modifier.size(size))
    }
}
