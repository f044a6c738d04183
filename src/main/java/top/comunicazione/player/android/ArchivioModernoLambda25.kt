/*
 * Composable wrapper that calls Ordine.ColonnaVoci with its ten captured arguments in the order
 * they were captured, so the same column of entries can be drawn again from stored values.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

class ArchivioModernoLambda25(
    private val voci: ArrayList<Any>,
    private val indice: Int,
    private val espanso: Boolean,
    private val livello: Int,
    private val titolo: String,
    private val modifier: Modifier,
    private val lista: List<Any>,
    private val attivo: Boolean,
    private val onClick: () -> Unit,
    private val onSelect: (Any) -> Unit,
) {
    @Composable
    operator fun invoke() {
        Ordine.ColonnaVoci(voci, indice, espanso, livello, titolo, modifier, lista, attivo, onClick, onSelect)
    }
}
