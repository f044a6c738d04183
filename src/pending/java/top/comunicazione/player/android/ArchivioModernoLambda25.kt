package top.comunicazione.player.android

import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier

/**
 * Restart lambda that calls ColonnaVoci again with the captured arguments, so recomposition
 * repeats the original call.
 */
class ArchivioModernoLambda25(
    private val voci: ArrayList<String>,
    private val indice: Int,
    private val espanso: Boolean,
    private val livello: Int,
    private val titolo: String,
    private val modifier: Modifier,
    private val lista: List<Any?>,
    private val attivo: Boolean,
    private val onClick: () -> Unit,
    private val onSelect: (String) -> Unit,
    private val changed: Int,
    private val defaults: Int,
) : Function2<Composer, Int, Unit> {
    override fun invoke(
        composer: Composer,
        flags: Int,
    ): Unit {
        // Or-ing sets the lowest bit of changed, e.g. 6 becomes 7; defaults passes through
        // unchanged.
        Ordine.ColonnaVoci(voci, indice, espanso, livello, titolo, modifier, lista, attivo, onClick, onSelect, composer as ComposerImpl, Updater.updateChangedFlags(changed or 1), defaults)
    }
}
