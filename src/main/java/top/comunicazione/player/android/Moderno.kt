package top.comunicazione.player.android

import androidx.compose.ui.graphics.Color

/**
 * Background colour of the modern layout.
 */
object Moderno {
    val fondo = Color(0xFF141414)
}
