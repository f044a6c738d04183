package top.comunicazione.player.android

import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier

internal class CreaProfiloSceltaLambda(
    private val primo: Boolean,
    private val scelta: Int?,
    private val attivo: Boolean,
    private val onScelta: (Int) -> Unit,
    private val modifier: Modifier,
    private val selezionato: Int?,
    private val testo: String,
    private val flags: Int,
    private val flagsExtra: Int
) : Function2<ComposerImpl?, Int, Unit> {
    override operator fun invoke(composer: ComposerImpl?, changed: Int) {
        val updatedFlags = updateChangedFlags(
            flags = flags or 0b00000000000000000000000000000001
        )
        SceltaStileTre(
            primo,
            scelta,
            attivo,
            onScelta,
            modifier,
            selezionato,
            testo,
            composer,
            updatedFlags,
            flagsExtra
        )
    }
}
