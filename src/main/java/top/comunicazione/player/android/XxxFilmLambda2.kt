/*
 * Holds every argument of a TesseraCategoria call so the same tile can be composed again later as
 * a parameterless composable.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import top.comunicazione.player.core.Categoria

/**
 * The values are passed back positionally in constructor order, so a change to TesseraCategoria's
 * parameter list needs the same change to these fields and to invoke.
 */
internal class XxxFilmLambda2(
    private val categoria: Categoria,
    private val testo: String,
    private val selezionata: Boolean,
    private val attiva: Boolean,
    private val peso: Dp,
    private val bordo: Boolean,
    private val onClick: () -> Unit,
    changed: Int,
) {
    @Composable
    operator fun invoke() {
        // This replays TesseraCategoria with the captured arguments.
        TesseraCategoria(
            categoria,
            testo,
            selezionata,
            attiva,
            peso,
            bordo,
            onClick,
        )
    }
}
