/*
 * Keeps every argument of SchedaTelefono and replays that call with a supplied Composer when
 * invoked. The stored changedBase, with its lowest bit forced on, is passed through
 * Updater.updateChangedFlags to become the flags for the call.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambdaImpl
import top.comunicazione.player.core.PillolaSerie
import top.comunicazione.player.core.SchedaServer
import top.comunicazione.player.core.Titolo

// Classe sintetica R8 per le LAMBDA di SchedaTelefonoKt.
class SchedaTelefonoKtExternalSyntheticLambda10(
    private val applicazione: Applicazione,
    private val titolo: Titolo,
    private val mostraBarra: Boolean,
    private val server: SchedaServer,
    private val infoTitolo: Applicazione.InfoTitolo,
    private val sottotitolo: String,
    private val attivo: Boolean,
    private val episodi: List<*>,
    private val pillola: PillolaSerie.Pillola,
    private val durata: Long?,
    private val mappa: Map<*,*>,
    private val correlati: List<*>,
    private val indice: Int,
    private val contenuto: ComposableLambdaImpl,
    private val azioni: AzioniScheda,
    private val modificabile: Boolean,
    private val changedBase: Int
) : Function2<Any, Any, Any> {

    /**
     * The second argument is not read; the flags come only from changedBase.
     */
    override fun invoke(composerArg: Any, flagsArg: Any): Any {
        val composer: Composer = composerArg as Composer
        // For example, a changedBase of 0 gives 0 or 1 = 1 before the update, and a changedBase of
        // 5 stays 5, since its bit 0 is already set.
        val changed: Int = Updater.updateChangedFlags(changedBase or 1)
        // The arguments go out in the order the constructor received them, so adding a parameter
        // means changing both places the same way.
        top.comunicazione.player.android.SchedaTelefono(applicazione, titolo, mostraBarra, server, infoTitolo, sottotitolo, attivo, episodi, pillola, durata, mappa, correlati, indice, contenuto, azioni, modificabile, composer, changed)
        return Unit
    }
}
