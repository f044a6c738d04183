package top.comunicazione.player.android

import kotlinx.coroutines.CoroutineScope

internal class EseguiProfiliInizialiGiro(
    private val applicazione: Applicazione,
) : suspend (CoroutineScope) -> Unit {

    /**
     * Exceptions from the giro never reach the caller; the block finishes either way.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            applicazione.portabilita.giro(true)
        } catch (e: Exception) {
            // un giro fallito viene ignorato
        }
    }
}
