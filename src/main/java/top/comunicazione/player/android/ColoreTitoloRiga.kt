/*
 * White when acceso is true, else a fixed colour; acceso is reread on each colore() call.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color

private class ColoreTitoloRiga(
    private val acceso: State<Boolean>,
) {
    fun colore() = if (acceso.value) Color.White else Color(0xFFE5E5E5)
}
