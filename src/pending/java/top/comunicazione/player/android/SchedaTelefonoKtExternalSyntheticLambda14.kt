/*
 * Keeps the arguments of QuadroInferiore and runs that call with the Composer passed to invoke. As
 * in the other holders, the constructor's changed parameter is not stored, so the flags always
 * come from one fixed constant.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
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
) : Function2<Any, Any, Any> {

    /**
     * The second argument is ignored.
     */
    override fun invoke(composerArg: Any, flagsArg: Any): Any {
        val composer: Composer = composerArg as Composer
        // The constant is passed to Updater.updateChangedFlags as it stands; changing it changes
        // how QuadroInferiore treats its parameters.
        val changed: Int = Updater.updateChangedFlags(100663297)
        // The two LazyListState values keep their positions, stato before statoSecondo, so
        // swapping them would swap the scroll state of the lists.
        top.comunicazione.player.android.QuadroInferiore(applicazione, titolo, mostraBarra, episodi, mappa, correlati, indice, azioni, quadri, stato, statoSecondo, peso, function as Function0<Unit>, composer, changed)
        return Unit
    }
}
