package top.comunicazione.player.android

import androidx.compose.runtime.ComposerImpl

class RigaGuidaComposable(
    val canale: top.comunicazione.player.core.Canale,
    val guidaCanale: top.comunicazione.player.core.Guida.Canale,
    val flag: Boolean,
    val orario: Long,
    val testo: String,
    val onClick: () -> Unit,
) : Function2<ComposerImpl, Int, Unit> {
    /**
     * Changed is ignored; passing updateChangedFlags(1) sends only the force bit, so the row
     * always recomposes with the captured values.
     */
    override fun invoke(composer: ComposerImpl, changed: Int) {
        RigaGuida(
            canale,
            guidaCanale,
            flag,
            orario,
            testo,
            onClick,
            composer,
            androidx.compose.runtime.Updater.updateChangedFlags(1)
        )
    }
}
