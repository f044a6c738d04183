/*
 * Composable lambda that draws NumeroTop; number, size and modifier are fixed at construction, so
 * every call draws the same values.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** Ricompone NumeroTop con i parametri catturati. */
class PaginaLiveLambda63(
    private val numero: Int,
    private val dimensione: Float,
    private val modifier: Modifier,
) : @Composable () -> Unit {
    @Composable override fun invoke() = NumeroTop(numero, dimensione, modifier)
}
