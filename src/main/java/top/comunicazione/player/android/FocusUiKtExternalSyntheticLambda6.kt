/*
 * Makes the received FocusProperties focusable exactly when the captured flag is null. Both true
 * and false make it unfocusable, and both kind branches apply that same rule.
 */
package top.comunicazione.player.android

import androidx.compose.ui.focus.FocusProperties

class FocusUiKtExternalSyntheticLambda6(@JvmField val flag: Boolean?, @JvmField val kind: Int) : Function1<Any?, Any?> {
    override fun invoke(value: Any?): Any? {
        val properties = value as FocusProperties
        when (kind) {
            0 -> {
                properties.canFocus = flag == null
                return Unit
            }
            else -> {
                properties.canFocus = flag == null
                return Unit
            }
        }
    }
}
