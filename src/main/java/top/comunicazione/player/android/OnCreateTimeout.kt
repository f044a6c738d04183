package top.comunicazione.player.android

import kotlinx.coroutines.withTimeout

class OnCreateTimeout(private val applicazione: Applicazione) {
    /**
     * Cancels modernoStartup and throws TimeoutCancellationException if it runs past 4000 ms.
     */
    suspend operator fun invoke() = withTimeout(4000) { modernoStartup(applicazione) }
}
