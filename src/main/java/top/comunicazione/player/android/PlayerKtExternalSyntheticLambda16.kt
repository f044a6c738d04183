/*
 * Semantics block that sets a test tag built from the privacy and focus flags.
 */
package top.comunicazione.player.android

import androidx.compose.ui.semantics.SemanticsConfiguration
import androidx.compose.ui.semantics.testTag

class PlayerKtExternalSyntheticLambda16(
    val privacyOn: Boolean,
    val focused: Boolean
) : Function1<SemanticsConfiguration, Unit> {
    override fun invoke(semanticsConfiguration: SemanticsConfiguration) {
        // For example, privacyOn true with focused true gives osd-privacy-on-fuoco, and both false
        // give osd-privacy-off.
        val description = "osd-privacy-" + (if (privacyOn) "on" else "off") + (if (focused) "-fuoco" else "")
        semanticsConfiguration.testTag = description
    }
}
