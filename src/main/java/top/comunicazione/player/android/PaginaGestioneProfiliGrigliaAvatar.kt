/*
 * Animates the avatar grid to the selected index, but only for non-touch input while focus is in
 * the grid. Any exception from the scroll is swallowed.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.lazy.grid.LazyGridState
import top.comunicazione.player.core.AvatarStato

internal suspend fun scrollGrigliaAvatar(
    touch: Boolean,
    stato: AvatarStato,
    ls: LazyGridState
) {
    if (!touch && stato.zona == AvatarStato.Zona.GRIGLIA) {
        try {
            ls.animateScrollToItem(stato.indice)
        } catch (_: Exception) {
        }
    }
}
