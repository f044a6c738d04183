/*
 * Holds the eight arguments of DomandaVuoiPin and renders it when invoked from a composable,
 * passing each value through unchanged in declaration order.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal class CreaProfiloLambda13(
    private val primo: Boolean,
    private val secondo: Boolean,
    private val risposta: Boolean?,
    private val onSi: () -> Unit,
    private val onNo: () -> Unit,
    private val modifier: Modifier,
    private val attivo: Boolean,
    private val testo: String
) {
    @Composable
    operator fun invoke() {
        // risposta may be null and is passed on as it is.
        DomandaVuoiPin(
            primo,
            secondo,
            risposta,
            onSi,
            onNo,
            modifier,
            attivo,
            testo,
        )
    }
}
