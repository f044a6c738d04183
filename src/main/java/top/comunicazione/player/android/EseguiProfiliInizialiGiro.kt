package top.comunicazione.player.android

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope

internal class EseguiProfiliInizialiGiro(
    private val applicazione: Applicazione,
) : suspend (CoroutineScope) -> Unit {

    /**
     * Exceptions from the giro, other than cancellation, never reach the caller.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            applicazione.portabilita.giro(true)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // un giro fallito viene ignorato
        }
    }
}
