package top.comunicazione.player.android

import java.net.HttpURLConnection

import kotlinx.coroutines.awaitCancellation

class HttpAndroidSentinella(private val connection: HttpURLConnection) {
    // Resta sospesa finché non viene annullata, poi chiude la connessione
    suspend fun attendi() {
        try {
            awaitCancellation()
        } finally {
            // Errors are swallowed so they cannot replace the cancellation exception leaving this
            // finally.
            try {
                connection.disconnect()
            } catch (_: Exception) {
            }
        }
    }
}
