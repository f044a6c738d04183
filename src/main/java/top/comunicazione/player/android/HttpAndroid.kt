/*
 * Wraps `HttpURLConnection` for the app. `richiediEntro` passes each URL through `indirizzo`
 * before opening it. `richiediEntro` enforces a hard deadline in two ways: a daemon timer task
 * fires at `scadenzaMs`, while the request runs as an async child whose absolute end time is
 * passed along. `esegui` is the common request step: it sizes the connect and read timeouts from
 * whichever is sooner, the per-request timeout or the absolute deadline. It then sends headers and
 * body, reads code, headers and text, and always disconnects. A sentinel coroutine watching the
 * connection runs beside it for the duration of the request.
 */
package top.comunicazione.player.android

import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.Timer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import top.comunicazione.player.core.Risposta

/**
 * Il client HTTP dell'app (`ReteUnica.dentro`): ogni indirizzo passa da [indirizzo] (la privacy
 * può instradarlo su un nodo), ogni richiesta porta [userAgent].
 */
class HttpAndroid(val userAgent: String, val indirizzo: (String) -> String) {

    suspend fun richiedi(url: String, metodo: String, headers: Map<String, String>, body: String?, timeoutMs: Long): Risposta =
        HttpAndroidRichiedi(this, url, metodo, headers, body, timeoutMs)()

    /** Un GET che deve finire entro [scadenzaMs], risposta compresa: allo scadere la connessione si chiude. */
    suspend fun richiediEntro(url: String, scadenzaMs: Long): Risposta = coroutineScope {
        // The address is rewritten by `indirizzo` before the URL object is built, so the
        // connection opens to the rewritten address.
        val connection = URL(indirizzo(url)).openConnection() as HttpURLConnection
        // `Timer(true)` runs its task on a daemon thread, so a pending deadline does not keep the
        // process alive.
        val timer = Timer(true)
        timer.schedule(HttpAndroidRichiediEntroTask(connection), scadenzaMs)
        try {
            // The work receives both the relative budget and an absolute end. For example, 5000 ms
            // started at time 1000 gives an end of 6000.
            val lavoro = async { HttpAndroidRichiediEntroLavoro(this@HttpAndroid, connection, scadenzaMs, System.currentTimeMillis() + scadenzaMs)() }
            HttpAndroidAttesaLavoro(lavoro)() as Risposta
        } finally {
            // Cancelling the timer in `finally` stops the deadline task from firing on a
            // connection whose request has already finished or failed.
            timer.cancel()
        }
    }

    /** Scarica [url] in [verso]; restituisce il codice HTTP. */
    suspend fun scarica(url: String, verso: OutputStream, timeoutMs: Long): Int = coroutineScope {
        with(HttpAndroidScarica(this@HttpAndroid, url, timeoutMs, verso)) { invoke() }
    }

    /** Esegue la richiesta su [connection]; annullare chi aspetta chiude la connessione. */
    suspend fun esegui(connection: HttpURLConnection, metodo: String, headers: Map<String, String>, body: String?, timeoutMs: Long, fine: Long): Risposta = coroutineScope {
        // `coroutineScope` waits for all its children, so the sentinel must be cancelled in
        // `finally`. Otherwise `esegui` would not return.
        val sentinella = launch { HttpAndroidSentinella(connection).attendi() }
        try {
            withContext(Dispatchers.IO) {
                // Example: with `timeoutMs` 10000 and 3000 ms left before `fine`, both timeouts
                // become 3000. A deadline already past gives a negative value, which is raised to
                // 1 because 0 would mean no timeout. The upper clamp fits the `Int` setters.
                val attesa = minOf(timeoutMs, fine - System.currentTimeMillis()).coerceIn(1L, Int.MAX_VALUE.toLong()).toInt()
                connection.requestMethod = metodo
                connection.connectTimeout = attesa
                connection.readTimeout = attesa
                connection.instanceFollowRedirects = true
                connection.useCaches = false
                connection.setRequestProperty("User-Agent", userAgent)
                // Caller headers are applied after User-Agent, so a "User-Agent" entry in
                // `headers` replaces the default value.
                for ((chiave, valore) in headers) connection.setRequestProperty(chiave, valore)
                if (body != null) {
                    connection.doOutput = true
                    connection.outputStream.use { it.write(body.toByteArray()) }
                }
                val codice = connection.responseCode
                // For codes of 400 and above the body is read from `errorStream`, which can be
                // null. In that case the text is empty.
                val flusso = if (codice >= 400) connection.errorStream else connection.inputStream
                val testo = flusso?.use { String(it.readBytes()) } ?: ""
                // The status line appears under a null key in `headerFields`, so it is dropped.
                // Repeated headers are joined with commas.
                val intestazioni = connection.headerFields.filterKeys { it != null }.mapValues { it.value.joinToString(",") }
                Risposta(codice, intestazioni, testo)
            }
        } finally {
            // This runs on success, failure and cancellation alike, so the connection is never
            // left open after `esegui` exits.
            sentinella.cancel()
            connection.disconnect()
        }
    }
}
