package top.comunicazione.player.android

import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Giro della portabilita': aspetta la sveglia (al massimo 5 s), poi fa un giro;
 * gli errori non fermano il giro.
 */
internal suspend fun Applicazione.avviaGiri5() {
        while (true) {
        // A signal wakes the loop early; otherwise a round runs about every 5.2 s.
        withTimeoutOrNull(5000L) { svegliaGiro.receive() }
        delay(200L)
        try {
        portabilita.giro(false)
        } catch (e: Exception) {
        }
        }
}
