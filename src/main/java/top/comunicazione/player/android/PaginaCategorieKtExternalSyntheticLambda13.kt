/*
 * Runs as a Compose DisposableEffect body for the categories page. When the effect starts, it
 * builds a key handler from the captured remote menu, category state, application objects and this
 * effect scope, and installs that handler on the activity. The result it returns is what Compose
 * calls when the effect is disposed.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.core.util.Pools
import kotlinx.coroutines.CoroutineScope
import top.comunicazione.player.core.Categoria
import top.comunicazione.player.core.CategorieStato
import top.comunicazione.player.core.MenuTelecomando
import top.comunicazione.player.core.Profilo

class PaginaCategorieKtExternalSyntheticLambda13(
    val activity: MainActivity,
    val telecomando: MenuTelecomando,
    val lista: ArrayList<*>,
    val stato: CategorieStato,
    val versione: MutableIntState,
    val applicazione: Applicazione,
    val sezioneAperta: MutableIntState,
    val opzioneSezione: Boolean,
    val statoSezione: MutableState<*>,
    val pool: Applicazione.CategorieAperte,
    val scope: CoroutineScope,
    val primoStatoXxx: MutableState<Boolean>,
    val secondoStatoXxx: MutableState<Profilo?>,
    val statoRighe: MutableState<List<Categoria>?>,
    val opzioneCommuta: Boolean,
) : (DisposableEffectScope) -> DisposableEffectResult {

    override fun invoke(effetto: DisposableEffectScope): DisposableEffectResult {
        // The handler keeps the effect scope as well as every captured state, so each key event
        // works on the values current in this composition.
        val suTasto = PaginaCategorieKtExternalSyntheticLambda18(
            telecomando, lista, effetto, stato, versione, applicazione, sezioneAperta, opzioneSezione,
            statoSezione, pool, scope, primoStatoXxx, secondoStatoXxx, statoRighe, opzioneCommuta,
        )
        // Assigning the field replaces any earlier handler, so only the most recently started
        // effect receives key events.
        activity.suTasto = suTasto
        // Compose calls this result's dispose when the effect leaves the composition or its keys
        // change. PaginaVodOnDispose decides what that does, based on the activity and the
        // selector 6.
        return PaginaVodOnDispose(activity, 6)
    }
}
