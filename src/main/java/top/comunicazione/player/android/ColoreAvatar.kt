package top.comunicazione.player.android

import android.content.Context

import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.Color as ComposeColor

/**
 * Colore medio dell'avatar, campionato sull'immagine e portato a una
 * saturazione e a una luminosità moderate.
 */
internal object ColoreAvatar {
    /**
     * Holds one color per key, including the red fallback, so each image is sampled only once.
     */
    val memoria = HashMap<String, ComposeColor>()

    /** Colore dell'avatar per [chiave], tenuto in memoria. Se l'immagine
     *  manca o è vuota si usa un rosso fisso. */
    fun di(context: Context, chiave: String): ComposeColor = memoria.getOrPut(chiave) {
        val ico = Avatar.immagine(context, chiave)?.asAndroidBitmap()
            ?: return@getOrPut ComposeColor(0xFFB0121F)
        var r = 0L; var g = 0L; var b = 0L; var n = 0L
        // Samples about a 24 by 24 grid. A width of 100 gives a step of 4 and 25 columns. Alpha is
        // ignored.
        val passo = (ico.width / 24).coerceAtLeast(1)
        for (y in 0 until ico.height step (ico.height / 24).coerceAtLeast(1)) {
            for (x in 0 until ico.width step passo) {
                val p = ico.getPixel(x, y)
                r += (p shr 16) and 0xFF; g += (p shr 8) and 0xFF; b += p and 0xFF
                n++
            }
        }
        // n stays zero when the image has zero width or height.
        if (n == 0L) return@getOrPut ComposeColor(0xFFB0121F)
        // Saturazione almeno 0,6, luminosità fra 0,35 e 0,6.
        val hsv = FloatArray(3)
        android.graphics.Color.RGBToHSV(
            (r / n).toInt().coerceIn(0, 255),
            (g / n).toInt().coerceIn(0, 255),
            (b / n).toInt().coerceIn(0, 255),
            hsv,
        )
        hsv[1] = hsv[1].coerceAtLeast(0.6f)
        hsv[2] = hsv[2].coerceIn(0.35f, 0.6f)
        // The mask keeps the ARGB int from being sign-extended into the Long.
        ComposeColor(android.graphics.Color.HSVToColor(hsv).toLong() and 0xFFFF_FFFFL)
    }
}
