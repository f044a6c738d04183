/*
 * While dur is positive, turns horizontal drags on the bar into vaiA calls at the time
 * proportional to x over larghezza, bumping tick on each drag event.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

suspend fun dragStrisciaSeek(
    impl: PointerInputScope,
    dur: Long,
    r: Riproduttore,
    larghezza: MutableState<Float>,
    tick: MutableState<Int>
) {
    if (dur > 0L) {
        // For example, x 150 on width 300 with dur 60000 gives 30000.
        impl.detectHorizontalDragGestures(
            onHorizontalDrag = { change, _ ->
                r.vaiA(((change.position.x / larghezza.value) * dur.toFloat()).toLong())
                tick.value = tick.value + 1
            }
        )
    }
}
