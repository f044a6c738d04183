package top.comunicazione.player.android

import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.Updater
import androidx.compose.ui.unit.Dp
import top.comunicazione.player.core.Categoria

internal class XxxFilmLambda2(
    private val categoria: Categoria,
    private val testo: String,
    private val selezionata: Boolean,
    private val attiva: Boolean,
    private val peso: Dp,
    private val bordo: Boolean,
    private val onClick: () -> Unit,
    changed: Int,
) : (Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // This replays TesseraCategoria with the captured arguments. The flag 1 passed to
        // updateChangedFlags sets the force bit so the body reruns.
        TesseraCategoria(
            categoria,
            testo,
            selezionata,
            attiva,
            peso,
            bordo,
            onClick,
            p1 as ComposerImpl,
            Updater.updateChangedFlags(1)
        )
        return Unit
    }
}
