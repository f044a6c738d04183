package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

class StrisciaTapLambda(
    private val riproduttore: Riproduttore,
    private val durata: Long,
    private val larghezza: MutableState<Float>,
    private val tick: MutableState<Int>
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        // For example, x 50 on width 200 with durata 60000 seeks to 15000.
        val v = durata.toFloat()
        // Maps the tapped x position to a time within the duration.
        riproduttore.vaiA(((offset.x / larghezza.value) * v).toLong())
        // The tick bump redraws the bar at once.
        tick.value = tick.value + 1
    }
}
