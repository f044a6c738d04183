package top.comunicazione.player.android

import android.graphics.Bitmap
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

/**
 * Completa l'apparizione del backdrop: dissolvenza 0->1 (tween di 250 ms) quando l'immagine è disponibile.
 *
 * - `ferma`: true -> nessuna animazione;
 * - `bitmap`: l'immagine decodificata (null = nessuna immagine: nessuna animazione);
 * - `apparsa`: l'opacità animata, portata a 1 solo se non lo è già.
 */
internal suspend fun backdropAnimazione(ferma: Boolean, bitmap: Bitmap?, apparsa: Animatable<Float, AnimationVector1D>) {
    // Runs only while opacity is below 1, so repeated calls with the same image never restart the
    // fade; without a bitmap opacity stays unchanged.
    if (!ferma && bitmap != null && apparsa.value < 1f) {
        apparsa.animateTo(1f, tween(250))
    }
}
