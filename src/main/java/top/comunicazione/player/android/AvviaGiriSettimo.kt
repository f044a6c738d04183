package top.comunicazione.player.android

import kotlinx.coroutines.delay

/** Giro dell'aggiornatore (`aggiornatore.controlla`, ogni ora): si attende prima, poi si controlla. */
internal class AvviaGiriSettimo(private val app: Applicazione) {
    suspend fun esegui() {
        while (true) {
            // 60 * 60_000 ms is 3,600,000 ms, one hour.
            delay(60 * 60_000)
            // Failures are ignored until the next hour.
            try { app.aggiornatore.controlla() } catch (e: Exception) {}
        }
    }
}
