package top.comunicazione.player.android

import java.util.concurrent.CancellationException

import kotlinx.coroutines.delay

// Ogni 30 secondi aggiorna la guida per i canali indicati e ridisegna se qualcosa e' cambiato.
suspend fun aggiornaGuidaPeriodica(
    app: Applicazione,
    ids: List<String>,
    ridisegna: () -> Unit
) {
    while (true) {
        try {
            if (app.guida.aggiorna(ids, System.currentTimeMillis(), 120_000L)) ridisegna()
        } catch (se: CancellationException) {
            throw se
        } catch (e: Exception) {
            // un aggiornamento fallito si ritenta al giro successivo.
        }
        // The wait follows each attempt, so the first refresh runs at once.
        delay(30_000L)
    }
}
