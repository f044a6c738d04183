/*
 * Acts as a DisposableEffect body. When attivo is false, it replaces the activity's key handler
 * with a ProfiliModernoLambda15 keyboard handler built from the captured state. It returns a
 * disposer that holds the previous handler.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import top.comunicazione.player.core.TastieraStato

internal class ProfiliModernoLambda4(
    private val activity: MainActivity,
    private val attivo: Boolean,
    private val stato: TastieraStato,
    private val azione: (String) -> Unit,
    private val ambito: () -> Unit,
    private val limite: Int,
    private val scriviNome: MutableState<Boolean>,
    private val indice: MutableIntState,
    private val testo: MutableState<String>,
) : Function1<DisposableEffectScope, DisposableEffectResult> {
    override fun invoke(p1: DisposableEffectScope): DisposableEffectResult {
        // Read before any change, so the disposer receives the handler that was set when the
        // effect started.
        val precedente = activity.suTasto
        if (!attivo) {
            val tasti =
                ProfiliModernoLambda15(
                    0,
                    stato,
                    azione,
                    ambito,
                    limite,
                    scriviNome,
                    testo,
                    indice,
                )
            // The result is cast to Boolean; classId 0 returns true for every event.
            activity.suTasto = { tasti(it) as Boolean }
        }
        // The disposer puts the saved handler back, whichever branch ran.
        return EditorStileDisposable(activity, precedente)
    }
}
