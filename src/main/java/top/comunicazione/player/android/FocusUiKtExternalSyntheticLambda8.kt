/*
 * Captures every argument of a Pulsante call and replays the call when invoked as a composable.
 * The label, modifier, focus requester, three flags and click action are passed in Pulsante's own
 * order, so changing that order means changing this call too.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester

class FocusUiKtExternalSyntheticLambda8(
    @JvmField val label: String,
    @JvmField val modifier: Modifier,
    @JvmField val focusRequester: FocusRequester,
    @JvmField val firstFlag: Boolean,
    @JvmField val secondFlag: Boolean,
    @JvmField val optionalFlag: Boolean?,
    @JvmField val action: () -> Unit,
    @JvmField val changed: Int,
    @JvmField val defaults: Int,
) {
    @Composable
    operator fun invoke() {
        // Restarts Pulsante with the same arguments.
        Pulsante(label, modifier, focusRequester, firstFlag, secondFlag, optionalFlag, action)
    }
}
