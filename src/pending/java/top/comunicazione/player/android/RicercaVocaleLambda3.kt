package top.comunicazione.player.android

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier

class RicercaVocaleLambda3(
    val testo: String,
    val dimensione: Float,
    val valore: Int,
    val modifier: Modifier,
    val onClick: () -> Unit,
    val changed: Int,
    val changed1: Int,
) : Function2<Any?, Any?, Any?> {
    /**
     * Only p1 is used. The low bit of changed is set before it is passed on to
     * TastoMicrofono_osbwsH8.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        TastoMicrofono_osbwsH8(
            testo,
            dimensione,
            valore,
            modifier,
            onClick,
            p1 as Composer,
            updateChangedFlags(changed or 1),
            changed1,
        )
        return Unit
    }
}
