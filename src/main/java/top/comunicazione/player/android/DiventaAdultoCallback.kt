/*
 * Forwards the two strings from the dialog to Ordine.paginaProfiloDiventaAdulto, together with the
 * captured index, the app and six states. When ApriDialogoStile builds it, stato1 is the state
 * that holds this very callback.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import top.comunicazione.player.core.GestioneProfili

/** Fa diventare adulto il profilo con i due valori ricevuti dal dialogo. */
internal class DiventaAdultoCallback(
    private val indice: Int,
    private val applicazione: Applicazione,
    private val stato: MutableState<String?>,
    private val stato1: MutableState<((String, String) -> Unit)?>,
    private val stato2: MutableState<GestioneProfili.Bozza>,
    private val stato3: MutableState<Boolean?>,
    private val stato4: MutableState<Boolean>,
    private val stato5: MutableState<Boolean>,
) : (String, String) -> Unit {
    override fun invoke(imp: String, ambito: String) {
        // The order differs from the constructor: indice moves from first place to just before imp
        // and ambito.
        Ordine.paginaProfiloDiventaAdulto(applicazione, stato, stato1, stato2, stato3, stato4, stato5, indice, imp, ambito)
    }
}
