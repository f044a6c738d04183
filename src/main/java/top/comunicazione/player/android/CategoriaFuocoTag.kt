/*
 * Gives the focused category row a test tag that UI tests can look up.
 */
package top.comunicazione.player.android

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.testTag

// Tag di test sulla categoria a fuoco.
private class CategoriaFuocoTag(private val hasFocus: Boolean) :
    (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(receiver: SemanticsPropertyReceiver) {
        // Rows without focus get no tag at all.
        if (hasFocus) {
            receiver.testTag = "categoria-fuoco"
        }
    }
}
