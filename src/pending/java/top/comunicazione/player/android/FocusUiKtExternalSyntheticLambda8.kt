package top.comunicazione.player.android

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester

class FocusUiKtExternalSyntheticLambda8(
    @JvmField val label: String,
    @JvmField val modifier: Modifier,
    @JvmField val focusRequester: FocusRequester,
    @JvmField val firstFlag: Boolean,
    @JvmField val secondFlag: Boolean,
    @JvmField val optionalFlag: Boolean?,
    @JvmField val action: Function0<*>,
    @JvmField val changed: Int,
    @JvmField val defaults: Int,
) : Function2<Any?, Any?, Any?> {
    override fun invoke(composer: Any?, ignored: Any?): Any? {
        val impl = composer as Composer
        // Restarts Pulsante with the same arguments, setting bit 1 on the saved changed flags. The
        // defaults value is passed through unchanged.
        val flags = updateChangedFlags(changed or 1)
        Pulsante(label, modifier, focusRequester, firstFlag, secondFlag, optionalFlag, action, impl, flags, defaults)
        return Unit
    }
}
