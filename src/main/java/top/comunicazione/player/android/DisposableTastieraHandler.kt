/*
 * Serves as a DisposableEffect body that installs a TastieraKeyHandler as the activity's suTasto
 * while the effect is active, then puts back whatever handler was there before. The state objects
 * are passed straight through to the key handler, so key presses change the same text and
 * button-focus state that the composable reads.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import top.comunicazione.player.core.TastieraStato

class DisposableTastieraHandler(
    private val activity: MainActivity,
    private val stato: TastieraStato,
    private val onInvio: (String) -> Unit,
    private val onEsci: () -> Unit,
    private val sulPulsante: MutableState<Boolean>,
    private val pulsanteSelezionato: MutableIntState,
    private val testo: MutableState<String>,
    private val lunghezza: Int,
    private val onModifica: (String) -> Unit,
) : Function1<DisposableEffectScope?, DisposableEffectResult?> {
    override fun invoke(disposable: DisposableEffectScope?): DisposableEffectResult {
        // This is read before the assignment below; reading it afterwards would make dispose
        // restore this effect's own handler.
        val precedente = activity.suTasto
        activity.suTasto = TastieraKeyHandler(stato, onInvio, onEsci, sulPulsante, pulsanteSelezionato, testo, lunghezza, onModifica)
        // restore the previous key handler when the effect leaves
        return disposable!!.onDispose { activity.suTasto = precedente }
    }
}
