package top.comunicazione.player.android

import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.updateChangedFlags
import top.comunicazione.player.core.ProceduraProfilo

internal class CreaProfiloAvatarLambda(
    private val profilo: ProceduraProfilo,
    private val nome: String,
    private val sigla: String,
    private val valore: Long
) : Function2<ComposerImpl?, Int, Unit> {
    override operator fun invoke(composer: ComposerImpl?, changed: Int) {
        val updatedFlags = updateChangedFlags(
            flags = 0 or 0b00000000000000000000110000000001
        )
        AvatarAccanto(
            profilo,
            nome,
            sigla,
            valore,
            composer,
            updatedFlags
        )
    }
}
