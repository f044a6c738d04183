package top.comunicazione.player.android

import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ParcelableSnapshotMutableIntState
import top.comunicazione.player.core.TastieraStato

internal class ProfiliModernoLambda4(
    private val activity: MainActivity,
    private val attivo: Boolean,
    private val stato: TastieraStato,
    private val azione: (String) -> Unit,
    private val ambito: () -> Unit,
    private val limite: Int,
    private val scriviNome: MutableState<Boolean>,
    private val indice: ParcelableSnapshotMutableIntState,
    private val testo: MutableState<String>,
) : Function1<DisposableEffectScope, Any?> {
    override fun invoke(p1: DisposableEffectScope): Any {
        // The current key handler is read before any replacement so the disposer can be handed it.
        val precedente = activity.suTasto
        // The keyboard handler takes over activity key events only when attivo is false. Otherwise
        // suTasto is left untouched.
        if (!attivo) {
            activity.suTasto =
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
        }
        // The disposer receives attivo, the activity and the saved handler, whichever branch ran.
        return UiTendinaOnDispose1(attivo, activity, precedente, classId = 3)
    }
}
