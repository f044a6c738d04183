package top.comunicazione.player.android

import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.updateChangedFlags
import top.comunicazione.player.core.XxxStato

class LinguetteLambda5(
    private val scheda: XxxStato.Scheda,
    private val riga: XxxStato.Riga,
    private val attiva: Boolean,
    private val testo: String,
    private val onScheda: (XxxStato.Scheda) -> Unit,
    private val onTap: () -> Unit,
    private val onRiga: (XxxStato.Riga) -> Unit,
    private val selezionata: Boolean,
    private val onRetro: () -> Unit,
    private val flags: Int,
    private val defaultFlags: Int,
) : (ComposerImpl, Int) -> Unit {
    override fun invoke(composer: ComposerImpl, p1: Int) {
        // Setting the lowest bit of the changed mask makes LinguetteXxx run instead of being
        // skipped. The incoming p1 is ignored, and the call reuses the arguments captured at
        // construction.
        val masked = updateChangedFlags(flags or 1)
        LinguetteXxx(
            scheda = scheda,
            riga = riga,
            attiva = attiva,
            testo = testo,
            onScheda = onScheda,
            onTap = onTap,
            onRiga = onRiga,
            selezionata = selezionata,
            onRetro = onRetro,
            composer,
            masked,
            defaultFlags,
        )
    }
}
