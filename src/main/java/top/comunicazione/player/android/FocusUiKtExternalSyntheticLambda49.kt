/*
 * Gives a menu entry its semantics test tag. A focused entry always gets menu-voce-fuoco;
 * otherwise the tag carries the index, so index 3 gives menu-voce-3.
 */
package top.comunicazione.player.android

import androidx.compose.ui.semantics.SemanticsConfiguration
import androidx.compose.ui.semantics.testTag

class FocusUiKtExternalSyntheticLambda49(@JvmField val index: Int, @JvmField val focused: Boolean) : Function1<Any?, Any?> {
    override fun invoke(value: Any?): Any? {
        val configuration = value as SemanticsConfiguration
        configuration.testTag = if (focused) "menu-voce-fuoco" else "menu-voce-$index"
        return Unit
    }
}
