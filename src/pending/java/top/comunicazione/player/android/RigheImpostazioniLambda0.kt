package top.comunicazione.player.android

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier

class RigheImpostazioniLambda0(
    val testo: String,
    val dimensione: Int,
    val spazio: Long,
    val peso: Int,
    val modifier: Modifier,
    val etichetta: String?,
    val changed: Int,
    val changed1: Int,
) : Function2<Any?, Any?, Any?> {
    /**
     * Calls TitoloUnaRiga_FU0evQE again with the stored arguments, ignoring p2. The low bit of
     * changed is set first.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        TitoloUnaRiga_FU0evQE(
            testo,
            dimensione,
            spazio,
            peso,
            modifier,
            etichetta,
            p1 as Composer,
            updateChangedFlags(changed or 1),
            changed1,
        )
        return Unit
    }
}
