/*
 * Calls riavvia on app.scarica, swallowing any exception it throws.
 */
package top.comunicazione.player.android

import kotlinx.coroutines.CoroutineScope

fun CoroutineScope.riavviaScarica(app: Applicazione) {
    try {
        app.scarica.riavvia()
    } catch (e: Exception) {
    }
}
