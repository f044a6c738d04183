/*
 * Passes the version to app.vetrine.versione, ignoring any exception it throws.
 */
package top.comunicazione.player.android

import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.verificaVersione(app: Applicazione, versione: String) {
    try {
        app.vetrine.versione(versione)
    } catch (e: Exception) {
    }
}
