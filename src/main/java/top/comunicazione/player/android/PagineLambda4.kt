/*
 * Runs when the code page's effect enters. When there is an activity and comando is false, it
 * installs a PagineLambda11 key handler built from the page state. It then returns
 * PaginaCodiceDisposeTasto with the same activity and flag for cleanup.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController
import kotlinx.coroutines.CoroutineScope
import top.comunicazione.player.core.CodiceStato

/**
 * Effetto della pagina del codice: collega i tasti dell'attività alla pagina.
 */
class PagineLambda4(
    val attivita: MainActivity?,
    val comando: Boolean,
    val stato: CodiceStato,
    val applicazione: Applicazione,
    val tastiera: SoftwareKeyboardController,
    val owner: FocusManager,
    val scope: CoroutineScope,
    val inAttesa: MutableState<*>,
    val giro: MutableState<*>,
    val modo: MutableState<*>,
    val codice: MutableState<*>,
) : Function1<DisposableEffectScope, DisposableEffectResult> {
  override fun invoke(p1: DisposableEffectScope): DisposableEffectResult {
	// If comando is true or there is no activity, suTasto is left unchanged.
	if (attivita != null && !comando) {
      attivita.suTasto = PagineLambda11(stato, applicazione, tastiera, owner, scope,
          inAttesa, giro, modo, codice)
    }
    return PaginaCodiceDisposeTasto(attivita, comando)
  }
}
