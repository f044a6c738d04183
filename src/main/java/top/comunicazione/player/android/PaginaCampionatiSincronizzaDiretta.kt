package top.comunicazione.player.android

import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay

// Aggiorna lo stato delle dirette ogni 30 s.
suspend fun sincronizzaDiretta(app: Applicazione) {
    // The loop runs until the coroutine is cancelled; delay and aggiorna rethrow that
    // cancellation.
    while (true) {
        try {
            app.diretta.aggiorna(System.currentTimeMillis(), 120_000L)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Errore ignorato: si riprova al prossimo ciclo.
        }
        delay(30_000)
    }
}
