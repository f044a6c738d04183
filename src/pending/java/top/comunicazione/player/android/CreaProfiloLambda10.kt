package top.comunicazione.player.android

import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.updateChangedFlags
import top.comunicazione.player.core.ProceduraProfilo

internal class CreaProfiloLambda10(
    private val flag: Boolean,
    private val profilo: ProceduraProfilo,
    private val valore: Long,
    private val abilitato: Boolean,
    private val onClick: () -> Unit,
    private val flags: Int
) : Function2<ComposerImpl?, Int, Unit> {
    override operator fun invoke(composer: ComposerImpl?, changed: Int) {
        val updatedFlags = updateChangedFlags(
            flags = flags or 0b00000000000000000000000000000001
        )
        IntestazionePasso(
            flag,
            profilo,
            valore,
            abilitato,
            onClick,
            composer,
            updatedFlags
        )
    }
}
