/*
 * Draws one of three composables with the captured modifier, chosen by kind; any kind other than 0
 * or 1 draws Ordine.Etichetta4K.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal class XxxFilmLambda10(
    private val modifier: Modifier,
    changed: Int,
    private val kind: Int,
) {
    @Composable
    operator fun invoke() {
        when (kind) {
            0 -> XxxCarico(modifier)
            1 -> Badge4K(modifier)
            else -> Ordine.Etichetta4K(modifier)
        }
    }
}
