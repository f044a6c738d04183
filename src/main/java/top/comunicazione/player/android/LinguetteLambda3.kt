/*
 * Turns a zero-argument action into a one-argument callback chosen by classId. Id 0 runs the
 * action only when the FocusState is focused, id 1 ignores the Int it receives, and any other id
 * stores the action's result under LuceNumero.
 */
package top.comunicazione.player.android

import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.semantics.SemanticsConfiguration
import androidx.compose.ui.semantics.SemanticsPropertyKey

class LinguetteLambda3(private val classId: Int, private val action: () -> Any) : (Any) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(arg: Any) {
        when (classId) {
            0 -> {
                val fs = arg as FocusState
                if (fs.isFocused) {
                    action()
                }
            }
            1 -> {
                arg as Int
                action()
            }
            else -> {
                val c = arg as SemanticsConfiguration
                c[LuceNumero as SemanticsPropertyKey<Any>] = action()
            }
        }
    }
}
