package top.comunicazione.player.android

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier

class RigheImpostazioniLambda1(
    val modifier: Modifier,
    val spazio: Float,
    val interlinea: Float,
    val etichetta: ComposableLambdaImpl,
    val valore: ComposableLambdaImpl,
    val changed: Int,
) : Function2<Any?, Any?, Any?> {
    /**
     * Calls RigaEtichettaValore_o3XDK20 again with the stored arguments, ignoring p2. The low bit
     * of changed is set first.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        RigaEtichettaValore_o3XDK20(
            modifier,
            spazio,
            interlinea,
            etichetta,
            valore,
            p1 as Composer,
            updateChangedFlags(changed or 1),
        )
        return Unit
    }
}
