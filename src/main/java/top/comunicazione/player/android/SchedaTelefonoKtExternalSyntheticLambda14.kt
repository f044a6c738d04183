/*
 * Keeps the arguments of QuadroInferiore and runs that call when invoked.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import top.comunicazione.player.core.Correlati
import top.comunicazione.player.core.Episodio
import top.comunicazione.player.core.QuadriScheda
import top.comunicazione.player.core.Titolo

// Classe sintetica R8 per le LAMBDA di SchedaTelefonoKt.
class SchedaTelefonoKtExternalSyntheticLambda14(
    private val applicazione: Applicazione,
    private val titolo: Titolo,
    private val mostraBarra: Boolean,
    private val episodi: List<*>,
    private val mappa: Map<*,*>,
    private val correlati: List<*>,
    private val indice: Int,
    private val azioni: AzioniScheda,
    private val quadri: QuadriScheda,
    private val stato: LazyListState,
    private val statoSecondo: LazyListState,
    private val peso: Float,
    private val function: Function0<*>,
    changed: Int
) {

    @Composable
    @Suppress("UNCHECKED_CAST")
    operator fun invoke() {
        // The two LazyListState values keep their positions, stato before statoSecondo, so
        // swapping them would swap the scroll state of the lists.
        top.comunicazione.player.android.QuadroInferiore(applicazione, titolo, mostraBarra, episodi as List<Correlati.Correlato>, mappa as Map<String, List<Episodio>>, correlati as List<String>, indice, azioni, quadri, stato, statoSecondo, peso, function as () -> Unit)
    }
}
