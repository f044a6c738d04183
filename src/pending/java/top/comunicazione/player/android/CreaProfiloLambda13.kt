package top.comunicazione.player.android

import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier

internal class CreaProfiloLambda13(
    private val primo: Boolean,
    private val secondo: Boolean,
    private val risposta: Boolean?,
    private val onSi: () -> Unit,
    private val onNo: () -> Unit,
    private val modifier: Modifier,
    private val attivo: Boolean,
    private val testo: String,
    private val flags: Int,
    private val flagsExtra: Int
) : Function2<ComposerImpl?, Int, Unit> {
    override operator fun invoke(composer: ComposerImpl?, changed: Int) {
        val updatedFlags = updateChangedFlags(
            flags = flags or 0b00000000000000000000000000000001
        )
        DomandaVuoiPin(
            primo,
            secondo,
            risposta,
            onSi,
            onNo,
            modifier,
            attivo,
            testo,
            composer,
            updatedFlags,
            flagsExtra
        )
    }
}
