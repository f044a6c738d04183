/*
 * Keeps the arguments of QuadroSuperiore and repeats that call with the Composer passed to invoke.
 * The constructor takes a changed value but does not keep it as a property, so every call computes
 * its flags from the constant 1.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambdaImpl
import top.comunicazione.player.core.PillolaSerie
import top.comunicazione.player.core.QuadriScheda
import top.comunicazione.player.core.SchedaServer
import top.comunicazione.player.core.Titolo

// Classe sintetica R8 per le LAMBDA di SchedaTelefonoKt.
class SchedaTelefonoKtExternalSyntheticLambda11(
    private val applicazione: Applicazione,
    private val titolo: Titolo,
    private val mostraBarra: Boolean,
    private val server: SchedaServer,
    private val infoTitolo: Applicazione.InfoTitolo,
    private val sottotitolo: String,
    private val attivo: Boolean,
    private val pillola: PillolaSerie.Pillola,
    private val durata: Long?,
    private val episodi: List<*>,
    private val contenuto: ComposableLambdaImpl,
    private val azioni: AzioniScheda,
    private val modificabile: Boolean,
    private val quadri: QuadriScheda,
    private val function: Function1<*,*>,
    changed: Int
) : Function2<Any, Any, Any> {

    override fun invoke(composerArg: Any, flagsArg: Any): Any {
        val composer: Composer = composerArg as Composer
        // The flags never depend on the caller's changed value, because that value is not stored.
        val changed: Int = Updater.updateChangedFlags(1)
        // function is cast to a Density callback without a check; a lambda of another shape fails
        // only when QuadroSuperiore calls it.
        top.comunicazione.player.android.QuadroSuperiore(applicazione, titolo, mostraBarra, server, infoTitolo, sottotitolo, attivo, pillola, durata, episodi, contenuto, azioni, modificabile, quadri, function as Function1<androidx.compose.ui.unit.Density, Unit>, composer, changed)
        return Unit
    }
}
