package top.comunicazione.player.android

import androidx.compose.foundation.lazy.LazyListState

/**
 * Posizione dello scroll della riga, in frazioni di tessera: 0 quando la prima tessera è
 * allineata al bordo, poi cresce con lo scroll.
 */
internal class CaroselloTop10ScrollOffsetLambda(
    private val ricordata: LazyListState,
    private val largoPasso: Float,
    private val mezzoBordo: Int,
) : () -> Float {
    override fun invoke(): Float {
        val info = ricordata.layoutInfo
        val tessera = info.visibleItemsInfo.firstOrNull()
        // Returns 0 when no tile is laid out yet, including for an empty list.
        return if (tessera == null) {
            0f
        } else {
            // Distanza percorsa dall'inizio della riga, con il rientro del bordo compensato.
            val offsetProteso = tessera.index * largoPasso +
                info.viewportStartOffset +
                mezzoBordo.toFloat() -
                tessera.offset
            // A zero step, before any width is known, returns 0 instead of dividing by it.
            if (largoPasso <= 0f) 0f else offsetProteso / largoPasso
        }
    }
}
