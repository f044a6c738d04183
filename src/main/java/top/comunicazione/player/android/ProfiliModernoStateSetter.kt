package top.comunicazione.player.android

import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.unit.IntSize

// classId 0 salva la larghezza misurata; altrimenti incrementa lo stato quando arriva il focus.
class ProfiliModernoStateSetter(
    private val state: MutableIntState,
    private val classId: Int,
) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        // classId 0 expects an IntSize, any other classId a FocusState; a wrong type throws. Focus
        // gain increments the counter, focus loss leaves it unchanged.
        when (classId) {
            0 -> state.intValue = (value as IntSize).width
            else -> { val f = value as FocusState; if (f.hasFocus) state.intValue++ }
        }
    }
}
