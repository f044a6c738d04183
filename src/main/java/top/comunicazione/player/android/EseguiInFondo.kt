package top.comunicazione.player.android

import java.util.concurrent.CancellationException

/**
 * Esegue [lavoro] ignorandone le eccezioni; la cancellazione viene rilanciata.
 */
suspend fun eseguiInFondo(lavoro: suspend () -> Unit) {
    try {
        lavoro()
    } catch (e: CancellationException) {
        // This catch must come before the catch-all, or cancellation would be swallowed.
        throw e
    } catch (_: Exception) {
    }
}
