/*
 * Sends a request under the app path, first waiting up to 20 seconds for registration when needed;
 * failures other than cancellation return null.
 */
package top.comunicazione.player.android

import java.util.concurrent.CancellationException
import java.util.regex.Pattern
import kotlinx.coroutines.withTimeoutOrNull
import top.comunicazione.player.core.Profili
import top.comunicazione.player.core.Risposta

suspend fun recuperaRisposta(
    app: Applicazione,
    method: String,
    path: String,
    headers: Map<String, String>,
    body: String?,
): Risposta? = try {
    // These requests must wait until the server registration has completed
    val richiedeRegistrazione = path.startsWith("_bo/profili") ||
        (path.startsWith("_bo/lista/dati") &&
            Pattern.compile("[?&]da=0(&|\$)").matcher(path).find()
        ) || run {
            // Registration is also required when Profili.senzaProfili holds for the selected
            // profile's extra; with no selection it is not.
            val profilo = app.archivio.selezionata()
            profilo != null && Profili.senzaProfili(profilo.extra)
        }
    if (richiedeRegistrazione && !app.registrataDalServer) {
        app.svegliaRegistrazione.trySend(Unit)
        // On timeout this yields null and the fetch still goes ahead.
        withTimeoutOrNull(20_000) { app.registrazioneFatta.await() }
    }
    app.domini.fetch(
        app.domini.appPath() + path, method, headers, body,
        oltre200 = if (path.startsWith("_bo/profili")) setOf(400, 403, 404, 409, 410, 429) else setOf(403, 410, 429),
    )
} catch (e: CancellationException) {
    // Rethrown so that cancellation still stops the calling coroutine.
    throw e
} catch (e: Exception) {
    null
}
