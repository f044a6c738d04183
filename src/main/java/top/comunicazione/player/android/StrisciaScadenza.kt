package top.comunicazione.player.android

import androidx.compose.ui.graphics.Color

/**
 * Expiry strip colours.
 */
object StrisciaScadenza {
    val AMBRA = Color(0xFFFFB300)
    val BIANCO_NOTA = Color(0xB3FFFFFF)
}
