/*
 * Keeps the arguments of a RigaEtichettaValore call so it can run again later. Both spacings are
 * stored as plain Floats and are converted to dp only when invoked.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class RigheImpostazioniLambda1(
    val modifier: Modifier,
    val spazio: Float,
    val interlinea: Float,
    val etichetta: @Composable () -> Unit,
    val valore: @Composable () -> Unit,
    val changed: Int,
) {
    /**
     * Calls RigaEtichettaValore again with the stored arguments.
     */
    @Composable
    operator fun invoke() {
        RigaEtichettaValore(
            modifier,
            spazio.dp,
            interlinea.dp,
            etichetta,
            valore,
        )
        return Unit
    }
}
