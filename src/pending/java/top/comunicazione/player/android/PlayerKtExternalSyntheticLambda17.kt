package top.comunicazione.player.android

import androidx.compose.foundation.layout.BoxWithConstraintsScopeImpl
import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import top.comunicazione.player.core.Osd

/**
 * Holds every argument of RigaPrivacyTradizionale, so each call repeats it with the same values.
 */
class PlayerKtExternalSyntheticLambda17(
    val scope: BoxWithConstraintsScopeImpl,
    val privacyOn: Boolean,
    val hasFocus: Boolean,
    val enabled: Boolean,
    val button: Osd.Pulsante,
    val onClick: () -> Unit,
    val baseFlags: Int
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        // The lowest bit is ORed into baseFlags before updateChangedFlags, and the incoming
        // changed value is ignored.
        val type = updateChangedFlags(baseFlags or 1)
        PinXxxKt.RigaPrivacyTradizionale(
            scope,
            privacyOn,
            hasFocus,
            enabled,
            button,
            onClick,
            composer,
            type
        )
    }
}
