/*
 * Moves focus to a field through its FocusRequester and then asks for the software keyboard.
 */
package top.comunicazione.player.android

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.SoftwareKeyboardController

class PaginaCercaLambda20(
    private val `$richiesta`: FocusRequester,
    private val `$controller`: SoftwareKeyboardController?,
    private val classId: Int
) : () -> Unit {

    override fun invoke() {
        when (classId) {
            0 -> {
                // Any exception from requestFocus is caught and dropped, so show() is still
                // reached. With a null controller, no keyboard is requested at all.
                try {
                    `$richiesta`.requestFocus()
                } catch (e: Exception) {
                }
                `$controller`?.show()
            }
            else -> {
                try {
                    `$richiesta`.requestFocus()
                } catch (e: Exception) {
                }
                `$controller`?.show()
            }
        }
    }
}
