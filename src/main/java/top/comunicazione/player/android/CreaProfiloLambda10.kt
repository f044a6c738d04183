/*
 * Defers an IntestazionePasso call, forwarding the captured values when invoked as a composable.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import top.comunicazione.player.core.ProceduraProfilo

internal class CreaProfiloLambda10(
    private val flag: Boolean,
    private val profilo: ProceduraProfilo,
    private val valore: Long,
    private val abilitato: Boolean,
    private val onClick: () -> Unit
) {
    @Composable
    operator fun invoke() {
        // The Long holds the Color's packed ULong bits, so toULong restores the same color.
        IntestazionePasso(
            flag,
            profilo,
            Color(valore.toULong()),
            abilitato,
            onClick,
        )
    }
}
