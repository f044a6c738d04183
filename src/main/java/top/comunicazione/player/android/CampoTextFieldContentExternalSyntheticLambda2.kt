/*
 * Sets canFocus on the FocusProperties it receives to the captured focusabile flag and returns
 * Unit, the same rule as the text field's own block.
 */
package top.comunicazione.player.android

import androidx.compose.ui.focus.FocusProperties

class CampoTextFieldContentExternalSyntheticLambda2(@JvmField val focusabile: Boolean) : Function1<Any?, Any?> {
    override fun invoke(value: Any?): Any? {
        val properties = value as FocusProperties
        properties.canFocus = focusabile
        return Unit
    }
}
