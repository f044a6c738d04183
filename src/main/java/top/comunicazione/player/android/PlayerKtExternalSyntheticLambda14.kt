/*
 * Draws one of two composables according to id, passing along the active and focused flags, and
 * casts payload to whatever type the chosen branch needs.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

class PlayerKtExternalSyntheticLambda14(
    val active: Boolean,
    val focused: Boolean,
    val payload: Any,
    large: Int,
    val id: Int
) {
    @Composable
    operator fun invoke() {
        // Id 0 needs a Modifier as payload and draws CuoreOsd. Any other id needs a no-argument
        // function and draws Ordine.PillolaCerca. A payload of the wrong type throws
        // ClassCastException.
        when (id) {
            0 -> {
                val modifier = payload as Modifier
                CuoreOsd(
                    active,
                    focused,
                    modifier
                )
            }
            1 -> {
                val onClick = payload as (() -> Unit)
                Ordine.PillolaCerca(
                    active,
                    focused,
                    onClick
                )
            }
            else -> {
                val onClick = payload as (() -> Unit)
                Ordine.PillolaCerca(
                    active,
                    focused,
                    onClick
                )
            }
        }
    }
}
