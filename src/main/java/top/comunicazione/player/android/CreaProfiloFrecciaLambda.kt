/*
 * Captures testo, attivo, etichetta and onClick, and when invoked inside composition renders
 * FrecciaVerticale with them in the same order.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable

internal class CreaProfiloFrecciaLambda(
    private val testo: String,
    private val attivo: Boolean,
    private val etichetta: String,
    private val onClick: () -> Unit
) {
    @Composable
    operator fun invoke() {
        FrecciaVerticale(
            testo,
            attivo,
            etichetta,
            onClick,
        )
    }
}
