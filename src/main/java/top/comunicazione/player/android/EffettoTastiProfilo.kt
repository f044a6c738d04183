/*
 * A disposable-effect body that installs a key handler on the activity for as long as the effect
 * stays active. invoke passes all the captured states, the procedures, the coroutine scope, the
 * keyboard controller and the focus manager to PaginaVodKtExternalSyntheticLambda3. It then
 * exposes that lambda through activity.suTasto. The returned DisposableEffectResult undoes the
 * assignment, so the handler's lifetime matches the composition that created it.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController
import kotlinx.coroutines.CoroutineScope
import top.comunicazione.player.core.ProceduraProfilo

internal class EffettoTastiProfilo(
    private val activity: MainActivity,
    private val profilo: ProceduraProfilo,
    private val stato1: MutableState<*>,
    private val stato2: MutableState<*>,
    private val stato3: MutableState<*>,
    private val stato4: MutableState<*>,
    private val stato5: MutableState<*>,
    private val stato6: MutableState<*>,
    private val stato7: MutableState<*>,
    private val applicazione: Applicazione,
    private val stato8: MutableState<*>,
    private val stato9: MutableState<*>,
    private val modifica: Applicazione.ModificaProfilo,
    private val scope: CoroutineScope,
    private val stato10: MutableState<*>,
    private val stato11: MutableState<*>,
    private val stato12: MutableState<*>,
    private val stato13: MutableState<*>,
    private val profilo2: ProceduraProfilo,
    private val stato14: MutableState<*>,
    private val controller: SoftwareKeyboardController?,
    private val owner: FocusManager,
) : (DisposableEffectScope) -> DisposableEffectResult {
    // Registra il gestore dei tasti sull'activity; lo rimuove alla dismissione
    override fun invoke(effectScope: DisposableEffectScope): DisposableEffectResult {
        // controller is force-unwrapped here, so the effect requires a non-null keyboard
        // controller. A null one throws NullPointerException when the effect starts.
        val lambda1 = PaginaVodKtExternalSyntheticLambda3(
            profilo,
            stato1,
            stato2,
            stato3,
            stato4,
            stato5,
            stato6,
            stato7,
            applicazione,
            stato8,
            stato9,
            modifica,
            scope,
            stato10,
            stato11,
            stato12,
            stato13,
            profilo2,
            stato14,
            controller!!,
            owner
        )
        // The lambda's result is cast to Boolean. If it returns any other type, the cast throws
        // during key handling.
        activity.suTasto = { lambda1(it) as Boolean }
        // Clearing suTasto on dispose stops the activity from calling into states whose
        // composition has left.
        return effectScope.onDispose { activity.suTasto = null }
    }
}
