/*
 * Captures the inputs of ModuloCrea so the form can be composed later. Invoking it forwards the
 * fourteen values in declaration order, turning only valore into a Color; the object keeps no
 * state between invocations.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import top.comunicazione.player.core.ProceduraProfilo

internal class CreaProfiloModuloLambda(
    private val primo: Boolean,
    private val profilo: ProceduraProfilo,
    private val nome: String,
    private val secondo: Boolean,
    private val passo: Int,
    private val onPasso: (Int, Int) -> Unit,
    private val onSalva: (String) -> Unit,
    private val onAnnulla: () -> Unit,
    private val onAvanti: (Int) -> Unit,
    private val onIndietro: (Boolean) -> Unit,
    private val onChiudi: () -> Unit,
    private val valore: Long,
    private val flagTre: Boolean,
    private val flagQuattro: Boolean
) {
    @Composable
    operator fun invoke() {
        // Arguments are positional, so primo, secondo, flagTre and flagQuattro could be swapped
        // without a compile error.
        ModuloCrea(
            primo,
            profilo,
            nome,
            secondo,
            passo,
            onPasso,
            onSalva,
            onAnnulla,
            onAvanti,
            onIndietro,
            onChiudi,
            Color(valore.toULong()),
            flagTre,
            flagQuattro,
        )
    }
}
