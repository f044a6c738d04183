/*
 * Fills the screen with a half-transparent colour averaged from an image loaded from `url`, faded
 * in through `Crossfade`. The box records its own size. Loading waits until `misurato` is true and
 * reruns when the url, that flag or the size changes.
 */
package top.comunicazione.player.android

import android.graphics.Bitmap
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.IntSize

@Composable
fun SfondoDellaScheda(misurato: Boolean, url: String) {
    var schermo by remember { mutableStateOf(IntSize.Zero) }
    var bmp by remember { mutableStateOf<Bitmap?>(null) }
    var urlDiBmp by remember { mutableStateOf<String?>(null) }
    LaunchedEffect(url, misurato, schermo) {
        if (!misurato) return@LaunchedEffect
        // An already held bitmap for the same url is kept when `Locandine.basta` accepts it for
        // the current size.
        if (urlDiBmp == url && Locandine.basta(bmp, schermo.width, schermo.height)) return@LaunchedEffect
        // Only a non-null result replaces the bitmap and its url, so a failed load leaves the
        // previous background in place.
        Locandine.carica(url, schermo.width, schermo.height) { }?.let { bmp = it; urlDiBmp = url }
    }
    // Scaling to one pixel is done once per bitmap, not on every recomposition.
    val fondo = remember(bmp) { bmp?.let { pellicolaDi(it) } }
    Box(
        Modifier
            .fillMaxSize()
            .onSizeChanged { schermo = it }
    ) {
        // A null colour draws nothing, so the first colour fades in from an empty screen.
        Crossfade(
            targetState = fondo,
            animationSpec = tween(RIVELA_MS),
        ) { fondo ->
            if (fondo != null) Box(
                Modifier
                    .fillMaxSize()
                    .background(fondo)
            )
        }
    }
}

/** Quanto dura la comparsa del colore di fondo. */
private const val RIVELA_MS = 400

/** La pellicola di fondo: il colore medio dell'immagine, velato. */
private fun pellicolaDi(immagine: Bitmap): Color =
    Color(Bitmap.createScaledBitmap(immagine, 1, 1, true).getPixel(0, 0)).copy(alpha = 0.5f)
