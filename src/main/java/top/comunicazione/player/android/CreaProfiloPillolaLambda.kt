/*
 * Captures testo, attivo, etichetta and onClick, and when invoked in composition renders
 * PillolaSiNo with them unchanged.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable

internal class CreaProfiloPillolaLambda(
    private val testo: String,
    private val attivo: Boolean,
    private val etichetta: String,
    private val onClick: () -> Unit
) {
    @Composable
    operator fun invoke() {
        PillolaSiNo(
            testo,
            attivo,
            etichetta,
            onClick,
        )
    }
}
