/*
 * Composable that draws RigaPrivacyTradizionale inside the captured BoxWithConstraints scope,
 * forwarding the privacy, focus, enabled, button and click values.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.Composable
import top.comunicazione.player.core.Osd

class PlayerKtExternalSyntheticLambda17(
    val scope: BoxWithConstraintsScope,
    val privacyOn: Boolean,
    val hasFocus: Boolean,
    val enabled: Boolean,
    val button: Osd.Pulsante,
    val onClick: () -> Unit,
    val baseFlags: Int
) {
    @Composable
    operator fun invoke() {
        // Called as an extension on scope, so the row runs with that box's constraints in reach.
        scope.RigaPrivacyTradizionale(
            privacyOn,
            hasFocus,
            enabled,
            button,
            onClick,
        )
    }
}
