/*
 * Composable lambda whose text, size, colour, modifier and index are fixed at construction, so
 * each invocation passes TestoRiga the same arguments.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

/** Ricompone TestoRiga con i parametri catturati. */
class PaginaLiveLambda73(
    private val testo: String,
    private val dimensione: Dp,
    private val colore: Color,
    private val modifier: Modifier,
    private val indice: Int,
) : @Composable () -> Unit {
    @Composable override fun invoke() = TestoRiga(testo, dimensione, colore, modifier, indice)
}
