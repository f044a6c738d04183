/*
 * Forwards a request to open the section at an index to Ordine.apriSezione, putting the index
 * first and the touch flag last.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import top.comunicazione.player.core.CategorieStato

private fun apriSezioneAction(
    touch: Boolean,
    stato: CategorieStato,
    sezione: MutableIntState,
    scendiAlCarico: MutableState<Boolean>,
    indice: Int,
) = Ordine.apriSezione(indice, scendiAlCarico, sezione, stato, touch)
