/*
 * Draws one genre circle in a browse row. It locates the genre in the row's full list, shows focus
 * only outside touch mode, reads the poster stored under "genere:section:id", and passes
 * CerchioGenere a tap callback bound to that position.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import top.comunicazione.player.core.Categoria
import top.comunicazione.player.core.HomeStato

/** Il cerchio del genere [cat] di [sez] nella riga [i]. */
@Composable
internal fun RigaSfogliaItemContent(
    generi: List<Pair<String, Categoria>>,
    sez: String,
    cat: Categoria,
    touch: Boolean,
    stato: HomeStato,
    i: Int,
    lato: Int,
    bdGeneri: Map<String, String?>,
    chiedi: (String, String) -> Unit,
    suTapOra: MutableState<(Int) -> Unit>,
) {
    // posizione del genere nell'intera riga
    val indiceNelNome = generi.indexOfFirst { it.first == sez && it.second.id == cat.id }
    val aFuoco = !touch && aFuocoNellaRiga(stato, i, indiceNelNome)
    val locandina = bdGeneri["genere:$sez:${cat.id}"]
    // Remembered per state holder and position, so recompositions keep the same lambda, while
    // suTapOra.value is read at tap time to call the current handler.
    val alTap = remember(suTapOra, indiceNelNome) { { suTapOra.value(indiceNelNome) } }
    CerchioGenere(sez, cat, lato, aFuoco, locandina, chiedi, alTap)
}
