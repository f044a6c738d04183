/*
 * When dur is positive, listens for taps on the bar and hands each one to a StrisciaTapLambda.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

suspend fun tapStrisciaSeek(
    impl: PointerInputScope,
    dur: Long,
    r: Riproduttore,
    larghezza: MutableState<Float>,
    tick: MutableState<Int>
) {
    // With zero or negative dur, no tap listener is installed at all.
    if (dur > 0L) {
        val lambda = StrisciaTapLambda(r, dur, larghezza, tick)
        impl.detectTapGestures(
            onTap = lambda
        )
    }
}
