/*
 * Keeps selezionato, totale, indice and onClick, and calls PillolaTutto with them when invoked.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import kotlin.jvm.functions.Function2

private class PillolaTuttoComposable(
    private val selezionato: Int,
    private val totale: Int,
    private val indice: Boolean,
    private val onClick: () -> Unit,
    // Passed by the caller but not used.
    other: Int,
) {
    @Composable
    operator fun invoke() {
        PillolaTutto(
            selezionato,
            totale,
            indice,
            onClick,
        )
    }
}
