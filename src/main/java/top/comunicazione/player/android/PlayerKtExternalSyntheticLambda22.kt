/*
 * Stores testo and misura and, when invoked during composition, calls Tempo with exactly those two
 * values.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable

class PlayerKtExternalSyntheticLambda22(
    val testo: String,
    val misura: Float,
    val changed: Int,
) {

    @Composable
    operator fun invoke() {
        Tempo(testo, misura)
    }
}
