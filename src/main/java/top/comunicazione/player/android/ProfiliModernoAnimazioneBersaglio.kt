package top.comunicazione.player.android

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween

import top.comunicazione.player.core.Prestazioni

/**
 * Porta lo spostamento al bersaglio. Il primo passo è istantaneo (snapTo),
 * i successivi sono animati con una durata che dipende dalle prestazioni.
 * Un bersaglio nullo non fa nulla.
 */
suspend fun animazioneBersaglio(
    bersaglio: Float?,
    primoPasso: BooleanArray,
    spostamento: Animatable<Float, AnimationVector1D>,
) {
    val destinazione = bersaglio ?: return
    // The flag lives in a shared array so only the first call jumps. It is cleared before
    // snapping, so every later call animates.
    if (primoPasso[0]) {
        primoPasso[0] = false
        spostamento.snapTo(destinazione)
    } else {
        // 250 ms with full performance, otherwise 150 ms.
        spostamento.animateTo(destinazione, tween(
            durationMillis = if (Prestazioni.piene) 250 else 150,
            easing = FastOutSlowInEasing,
        ))
    }
}
