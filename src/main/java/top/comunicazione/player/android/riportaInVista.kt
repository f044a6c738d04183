/*
 * Scrolls an area into view with extra room above and below, and does nothing while the stored
 * height is zero or less.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.IntSize

suspend fun riportaInVista(vista: BringIntoViewRequester, margine: Float, dimensioni: State<IntSize>) {
    val altezza = dimensioni.value.height
    if (altezza > 0) {
        // For example, a size of 300x100 with margine 16 requests the rectangle from (0, -16) to
        // (300, 116). Exceptions are ignored.
        try {
            // the whole area, extended by the margin above and below
            vista.bringIntoView(
                Rect(0f, -margine, dimensioni.value.width.toFloat(), dimensioni.value.height + margine)
            )
        } catch (e: Exception) {
        }
    }
}
