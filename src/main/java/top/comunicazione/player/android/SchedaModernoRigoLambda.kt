/*
 * Stores each reported bitmap, rectangle, value and flag as a new FotogrammaRigo in the first slot
 * of rigos, replacing the previous entry.
 */
package top.comunicazione.player.android

import android.graphics.Bitmap
import androidx.compose.ui.geometry.Rect

internal class SchedaModernoRigoLambda(val rigos: Array<FotogrammaRigo?>, val immagine: ImmagineRigo) : (Bitmap?, Rect, Float, Boolean) -> Unit {
    override fun invoke(bitmap: Bitmap?, r: Rect, valore: Float, stato: Boolean) {
        rigos[0] = FotogrammaRigo(immagine, bitmap, r, valore, stato)
    }
}
