/*
 * Downloads a URL with GET, copies the response body into the supplied stream and returns the
 * status code. A coroutine launched in the caller's scope disconnects the connection if that scope
 * is cancelled during the blocking read. The finally block cancels that coroutine and disconnects
 * either way.
 */
package top.comunicazione.player.android

import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class HttpAndroidScarica(
    private val gradiente: HttpAndroid,
    private val url: String,
    private val timeoutMs: Long,
    private val verso: OutputStream,
) {
    suspend fun CoroutineScope.invoke(): Int {
        val connection = URL(gradiente.indirizzo(url)).openConnection() as HttpURLConnection
        val sentinella = launch {
            HttpAndroidSentinella(connection).attendi()
        }
        try {
            connection.requestMethod = "GET"
            val timeoutRapido = timeoutMs.toInt()
            connection.connectTimeout = timeoutRapido
            connection.readTimeout = timeoutRapido
            connection.instanceFollowRedirects = true
            connection.useCaches = false
            connection.setRequestProperty("User-Agent", gradiente.userAgent)

            val codice = connection.responseCode
            // Status 400 or above reads the error stream, which may be null, and then nothing is
            // copied.
            val ingresso = if (codice >= 400) connection.errorStream else connection.inputStream
            ingresso?.use { it.copyTo(verso, 65536) }
            return codice
        } finally {
            sentinella.cancel()
            connection.disconnect()
        }
    }
}
