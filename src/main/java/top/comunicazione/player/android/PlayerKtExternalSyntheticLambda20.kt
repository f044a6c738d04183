/*
 * Keeps the six arguments for StrisciaSeek and, when invoked inside a composition, passes them to
 * it unchanged and in declared order, so the call can be repeated later with identical inputs.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

class PlayerKtExternalSyntheticLambda20(
    val riproduttore: Riproduttore,
    val modifier: Modifier,
    val flag: Boolean,
    val valore: Long,
    val secondoFlag: Boolean,
    val misura: Float,
    changed: Int,
) {

    /**
     * Replays StrisciaSeek with the captured values.
     */
    @Composable
    operator fun invoke() {
        StrisciaSeek(riproduttore, modifier, flag, valore, secondoFlag, misura)
    }
}
