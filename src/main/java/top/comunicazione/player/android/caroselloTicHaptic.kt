/*
 * Emits haptic ticks as the carousel's selected index changes during a scroll, one tick for each
 * index passed, and records the last ticked index in a shared int state.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.gestures.ScrollableState
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType

suspend fun caroselloTicHaptic(
    stLista: LazyListState,
    statoBackdrop: ScrollableState,
    indiceScelto: State<*>,
    ultimoTic: MutableIntState,
    aptico: HapticFeedback
) {
    val intValue = (indiceScelto.value as Number).toInt()
    // Ticks fire only while either the list or the backdrop is scrolling; an index change while
    // neither is scrolling produces no tick.
    if (intValue != ultimoTic.intValue && (stLista.isScrollInProgress || statoBackdrop.isScrollInProgress)) {
        val f = CaroselloTop10.RAGGIO_BACKDROP
        val intValue1 = ultimoTic.intValue
        // With the last tick at 2 and the index now at 5, this gives three ticks; a jump back from
        // 5 to 1 gives four.
        val abs = Math.abs((indiceScelto.value as Number).toInt() - intValue1)
        // One tick for each index crossed since the last tick
        for (i in 0 until abs) {
            val f1 = CaroselloTop10.RAGGIO_BACKDROP
            aptico.performHapticFeedback(HapticFeedbackType.TextHandleMove)
        }
    }
    // The index is stored every time, so changes made while nothing scrolls are absorbed instead
    // of producing a burst of ticks once scrolling resumes.
    ultimoTic.intValue = (indiceScelto.value as Number).toInt()
}
