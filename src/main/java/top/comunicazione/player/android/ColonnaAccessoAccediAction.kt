/*
 * Function object holding the login state, so each invocation calls accedi with the current user,
 * password and in-progress values.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/** @see accedi */
class ColonnaAccessoAccediAction(
    private val applicazione: Applicazione,
    private val scope: CoroutineScope,
    private val utente: MutableState<String>,
    private val password: MutableState<String>,
    private val inCorso: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() = accedi(applicazione, scope, utente, password, inCorso)
}
