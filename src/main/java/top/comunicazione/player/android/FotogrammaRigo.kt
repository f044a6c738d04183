package top.comunicazione.player.android

import android.graphics.Bitmap
import androidx.compose.ui.geometry.Rect

/** Un layer del crossfade: un'immagine, la bitmap caricata (se c'è), il rettangolo in cui si disegna, la sua opacità e l'esito. */
internal data class FotogrammaRigo(
    val immagine: ImmagineRigo,
    val bitmap: Bitmap?,
    val rettangolo: Rect,
    val alfa: Float,
    val fallita: Boolean,
)
