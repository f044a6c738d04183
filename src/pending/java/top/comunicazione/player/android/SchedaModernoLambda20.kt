/*
 * A DisposableEffect body that builds a key handler from the screen state and the frame rows. It
 * installs the handler on the overlay or on the activity, then returns the result of
 * rilascioTastiScheda for the same handler and targets.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import top.comunicazione.player.core.SchedaModernoStato
import top.comunicazione.player.core.Titolo

internal class SchedaModernoLambda20(
    private val sopra: SchedaSopra?,
    private val activity: MainActivity,
    private val stato: SchedaModernoStato,
    private val applicazione: Applicazione,
    private val rigo: FotogrammaRigo,
    private val righi: Array<FotogrammaRigo>,
    private val flag: Boolean,
    private val primoStato: MutableState<*>,
    private val titolo: Titolo,
    private val secondoStato: MutableState<*>,
    private val terzoStato: MutableState<*>,
    private val quartoStato: MutableState<*>
) : (DisposableEffectScope) -> DisposableEffectResult {
    
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult {
        // A new handler is built each time the effect runs, capturing the current values of all
        // eleven arguments.
        val azione = PaginaProfiliLambda10(stato, applicazione, sopra, rigo, righi, flag, primoStato, titolo, secondoStato, terzoStato, quartoStato)
        
        // Keys go to the overlay when there is one, else to the activity
        if (sopra != null) sopra.tasti.value = azione else activity.suTasto = azione

        // rilascioTastiScheda receives the same overlay, handler and activity used at
        // installation, and the effect's disposal comes from the result it returns.
        return scope.rilascioTastiScheda(sopra, azione, activity)
    }
}
