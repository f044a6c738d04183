package top.comunicazione.player.android

import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.updateChangedFlags
import top.comunicazione.player.core.XxxStato

class LinguetteLambda7(
    private val scheda: XxxStato.Scheda,
    private val attiva: Boolean,
    private val visibile: Boolean,
    private val abilitata: Boolean,
    private val onClick: () -> Unit,
    private val flags: Int,
) : (ComposerImpl, Int) -> Unit {
    override fun invoke(composer: ComposerImpl, p1: Int) {
        // The lowest bit forces Linguetta to run again with the captured arguments. p1 is ignored.
        val changed = flags or 1
        val masked = updateChangedFlags(changed)
        Linguetta(scheda, attiva, visibile, abilitata, onClick, composer, masked)
    }
}
