package top.comunicazione.player.android

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier

/**
 * Dispatches on id. For id 0 the payload must be a Modifier, and for any other id a () -> Unit. A
 * payload of the wrong type throws ClassCastException.
 */
class PlayerKtExternalSyntheticLambda14(
    val active: Boolean,
    val focused: Boolean,
    val payload: Any,
    large: Int,
    val id: Int
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        when (id) {
            0 -> {
                // The incoming changed value is ignored. Flags are always derived from 1 here and
                // in the other branches.
                val changedFlags = updateChangedFlags(1)
                val modifier = payload as Modifier
                PinXxxKt.CuoreOsd(
                    active,
                    focused,
                    modifier,
                    composer,
                    changedFlags
                )
            }
            1 -> {
                val changedFlags = updateChangedFlags(1)
                val onClick = payload as (() -> Unit)
                Ordine.PillolaCerca(
                    active,
                    focused,
                    onClick,
                    composer,
                    changedFlags
                )
            }
            else -> {
                val changedFlags = updateChangedFlags(1)
                val onClick = payload as (() -> Unit)
                Ordine.PillolaCerca(
                    active,
                    focused,
                    onClick,
                    composer,
                    changedFlags
                )
            }
        }
    }
}
