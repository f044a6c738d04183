package top.comunicazione.player.android

import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay

/** Giro del servizio privacy, ogni minuto: si attende prima, poi si prova. */
internal class AvviaGiriSesto(private val app: Applicazione) {
    suspend fun esegui() {
        while (true) {
            delay(60_000)
            try {
                if (app.privacy.giroProva(app.inPrimoPiano)) {
                    app.riprovaPrivacyInSilenzio()
                }
            } catch (e: CancellationException) {
                // Cancellation must escape so the loop ends; any other failure is dropped and
                // retried next minute.
                throw e
            } catch (e: Exception) {
            }
        }
    }
}
