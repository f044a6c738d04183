/*
 * Snaps a lazy list to a whole item after a fling: it measures scrolled steps from the first
 * visible item, biases them by fling direction, then animates to that index.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.gestures.FlingBehavior
import androidx.compose.foundation.gestures.ScrollScope
import androidx.compose.foundation.lazy.LazyListState
import kotlin.math.roundToInt
import top.comunicazione.player.core.Titolo

class ScattoBackdropFling(
    private val stLista: LazyListState,
    private val passoLocPx: Float,
    private val rientroPx: Int,
    private val l: List<Titolo>,
) : FlingBehavior {
    override suspend fun ScrollScope.performFling(
        initialVelocity: Float,
    ): Float {
        val st = stLista
        val font = st.layoutInfo.visibleItemsInfo.firstOrNull()
            ?: return 0f
        // E.g. index 3, step 200 px, offset -50, no start offset or indent: 650 px, so 3.25 steps.
        val scorrimento =
            font.index * passoLocPx + st.layoutInfo.viewportStartOffset +
                rientroPx - font.offset
        val frazione = if (passoLocPx <= 0f) 0f else scorrimento / passoLocPx
        val bersaglio = if (l.isEmpty()) -1 else {
            // Velocity below -800 adds 0.35 step: 3.25 becomes 3.6 and rounds to 4.
            val dir = when {
                initialVelocity < -800f -> 1
                initialVelocity > 800f -> -1
                else -> 0
            }
            (frazione + dir * 0.35f).roundToInt()
                .coerceIn(0, l.size - 1)
        }
        st.animateScrollToItem(bersaglio)
        return 0f
    }
}
