/*
 * Click callback that opens the section at the captured indice by passing all its captured state
 * to Ordine.apriSezione, the same call the confirm key makes for a section.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import top.comunicazione.player.core.CategorieStato

class PaginaCategorieKtExternalSyntheticLambda2(
    val indice: Int,
    val statoSezione: MutableState<*>,
    val sezioneAperta: MutableIntState,
    val stato: CategorieStato,
    val opzioneSezione: Boolean,
) : () -> Unit {

    override fun invoke() {
        Ordine.apriSezione(indice, statoSezione as MutableState<Boolean>, sezioneAperta, stato, opzioneSezione)
    }
}
