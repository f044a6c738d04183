package top.comunicazione.player.android

import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color

/**
 * Between 0.12 and 0.55 the shade fades linearly from 90% black to transparent.
 */
object SfondoGenereTv {
    /** Dove nasce la sfumatura: al centro-destra. */
    val ALLINEAMENTO = Alignment.CenterEnd

    /**
     * La sfumatura di leggibilità: nero al 90% fino a 0.12, trasparente
     * da 0.55.
     */
    fun puntiSfumatura(): Array<Pair<Float, Color>> = arrayOf(
        0f to Color.Black.copy(alpha = 0.9f),
        0.12f to Color.Black.copy(alpha = 0.9f),
        0.55f to Color.Transparent,
    )
}
