/*
 * Serves as a suspend action that asks the app's navigazione to go back, ignoring its scope.
 */
package top.comunicazione.player.android

import kotlinx.coroutines.CoroutineScope

private class SchedaModernoIndietroAction(private val app: Applicazione) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        app.navigazione.indietro()
    }
}
