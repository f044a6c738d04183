/*
 * Captures one channel row's data and click handler so the row can be drawn later by invoking the
 * object inside composition, which forwards everything unchanged to RigaGuida.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable

class RigaGuidaComposable(
    val canale: top.comunicazione.player.core.Canale,
    val guidaCanale: top.comunicazione.player.core.Guida.Canale,
    val flag: Boolean,
    val orario: Long,
    val testo: String,
    val onClick: () -> Unit,
) {
    /**
     * The row is drawn with the captured values.
     */
    @Composable
    operator fun invoke() {
        RigaGuida(
            canale,
            guidaCanale,
            flag,
            orario,
            testo,
            onClick
        )
    }
}
