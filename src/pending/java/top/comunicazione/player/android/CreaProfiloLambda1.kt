package top.comunicazione.player.android

import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.updateChangedFlags
import top.comunicazione.player.core.ProceduraProfilo

internal class CreaProfiloLambda1(
    private val applicazione: Applicazione,
    private val flag: Boolean,
    private val profilo: ProceduraProfilo,
    private val nome: String,
    private val testo: String,
    private val flagDue: Boolean,
    private val passo: Int,
    private val onPasso: (Int, Int) -> Unit,
    private val onSalva: (Applicazione) -> Unit,
    private val onAnnulla: () -> Unit,
    private val onAvanti: (String) -> Unit,
    private val onIndietro: (String) -> Unit,
    private val onChiudi: () -> Unit,
    private val flagTre: Boolean
) : Function2<ComposerImpl?, Int, Unit> {
    override operator fun invoke(composer: ComposerImpl?, changed: Int) {
        val updatedFlags = updateChangedFlags(
            flags = 114819457
        )
        CreaProfilo(
            applicazione,
            flag,
            profilo,
            nome,
            testo,
            flagDue,
            passo,
            onPasso,
            onSalva,
            onAnnulla,
            onAvanti,
            onIndietro,
            onChiudi,
            flagTre,
            composer,
            updatedFlags
        )
    }
}
