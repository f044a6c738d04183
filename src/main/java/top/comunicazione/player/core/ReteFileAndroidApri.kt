/*
 * Opens a stream for a URL on the IO dispatcher, passing it through adattaUrl first and following
 * up to five redirects itself. Each hop uses a new connection. The final status, the first value
 * of each header and the body go into FlussoFile with a lambda that disconnects.
 */
package top.comunicazione.player.core

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.HttpURLConnection
import java.net.URL

class ReteFileAndroid(
    private val adattaUrl: (String) -> String,
    private val userAgent: String,
) {
    /** Apre uno stream seguendo al massimo 5 redirect; oltre, restituisce la risposta di redirect. */
    suspend fun apri(
        url: String,
        header: Map<String, String>,
    ): FlussoFile = withContext(Dispatchers.IO) {
        var attuale = adattaUrl(url)
        var redirect = 0
        var connessione: HttpURLConnection
        var stato: Int
        var seguiRedirect: Boolean
        do {
            connessione = (URL(attuale).openConnection() as HttpURLConnection).apply {
                // Redirects are handled by the loop below, which counts hops and resolves Location
                // itself.
                instanceFollowRedirects = false
                connectTimeout = 15_000
                readTimeout = 30_000
                useCaches = false
                setRequestProperty("User-Agent", userAgent)
                // Caller headers are set after User-Agent, so a key with that name replaces it.
                header.forEach { (chiave, valore) -> setRequestProperty(chiave, valore) }
            }
            stato = try {
                // On failure the connection is dropped before the error is rethrown.
                connessione.responseCode
            } catch (errore: Exception) {
                connessione.disconnect()
                throw errore
            }
            // After five followed hops, a sixth redirect status is returned as it is.
            seguiRedirect = stato in listOf(301, 302, 303, 307, 308) && redirect < 5
            if (seguiRedirect) {
                val posizione = connessione.getHeaderField("Location")
                connessione.disconnect()
                if (posizione == null) {
                    return@withContext FlussoFile(stato, emptyMap<String, String>(), null) {}
                }
                attuale = URL(URL(attuale), posizione).toString()
                redirect++
            }
        } while (seguiRedirect)
        // The status line's null key is skipped.
        val intestazioniVincenti = buildMap {
            connessione.headerFields.forEach { (chiave, valori) ->
                if (chiave != null && !valori.isNullOrEmpty()) put(chiave, valori[0])
            }
        }
        val flusso = if (stato >= 400) connessione.errorStream else connessione.inputStream
        FlussoFile(stato, intestazioniVincenti, flusso) { connessione.disconnect() }
    }
}
