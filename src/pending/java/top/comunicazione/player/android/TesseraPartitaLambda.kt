package top.comunicazione.player.android

import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import top.comunicazione.player.core.Squadre

class TesseraPartitaLambda(
    val modifier: Modifier,
    val squadra: Squadre.Squadra,
    val testo2: String,
    val testo3: String,
    val testo4: String,
    val selezionata: Boolean,
    val testo6: String,
    val testo7: String,
    val changed: Int,
) : Function2<ComposerImpl, Int, Unit> {
    override fun invoke(composer: ComposerImpl, flags: Int) {
        // Sets bit 0 of changed before updateChangedFlags and reuses the captured arguments; the
        // incoming flags are not passed on.
        TesseraPartita(
            modifier, squadra, testo2, testo3, testo4, selezionata, testo6, testo7, composer, updateChangedFlags(
                changed or 1
            )
        )
    }
}
