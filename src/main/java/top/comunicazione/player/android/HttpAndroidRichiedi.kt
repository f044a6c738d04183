/*
 * Performs one HTTP request and returns its Risposta. It opens a connection to the address
 * HttpAndroid derives from the URL, then hands the method, headers, body and timeout to esegui.
 */
package top.comunicazione.player.android

import java.net.HttpURLConnection
import java.net.URL
import top.comunicazione.player.core.Risposta

class HttpAndroidRichiedi(
    private val gradiente: HttpAndroid,
    private val url: String,
    private val metodo: String,
    private val headers: Map<String, String>,
    private val body: String?,
    private val timeoutMs: Long,
) {
    suspend operator fun invoke(): Risposta {
        val connection = URL(gradiente.indirizzo(url)).openConnection() as HttpURLConnection
        return gradiente.esegui(connection, metodo, headers, body, timeoutMs, Long.MAX_VALUE)
    }
}
