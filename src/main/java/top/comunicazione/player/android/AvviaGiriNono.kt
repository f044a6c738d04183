package top.comunicazione.player.android

import kotlinx.coroutines.delay

/** Flush della telemetria ogni 10–15 s; l'attesa casuale è scelta una sola volta all'avvio. */
internal class AvviaGiriNono(private val app: Applicazione) {
    suspend fun esegui() {
        // Math.random() is in [0, 1), giving 10,000–14,999 ms, fixed for the whole loop.
        val attesa = (Math.random() * 5_000L).toLong() + 10_000L
        while (true) {
            delay(attesa)
            app.telemetria.flush()
        }
    }
}
