package top.comunicazione.player.android

import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.updateChangedFlags
import top.comunicazione.player.core.ProceduraProfilo

internal class CreaProfiloModuloLambda(
    private val primo: Boolean,
    private val profilo: ProceduraProfilo,
    private val nome: String,
    private val secondo: Boolean,
    private val passo: Int,
    private val onPasso: (Int, Int) -> Unit,
    private val onSalva: (Applicazione) -> Unit,
    private val onAnnulla: () -> Unit,
    private val onAvanti: (String) -> Unit,
    private val onIndietro: (String) -> Unit,
    private val onChiudi: () -> Unit,
    private val valore: Long,
    private val flagTre: Boolean,
    private val flagQuattro: Boolean
) : Function2<ComposerImpl?, Int, Unit> {
    override operator fun invoke(composer: ComposerImpl?, changed: Int) {
        val updatedFlags = updateChangedFlags(
            flags = 1 or 0b00000000000000000000000000000010 or
                0b00000000000000000000000000000100
        )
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
            valore,
            flagTre,
            flagQuattro,
            composer,
            updatedFlags
        )
    }
}
