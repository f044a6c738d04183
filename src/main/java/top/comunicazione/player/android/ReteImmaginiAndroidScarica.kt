package top.comunicazione.player.android

import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext

/** Client di rete delle immagini; [userAgent] da' l'intestazione User-Agent. */
internal class ReteImmaginiAndroid(val userAgent: () -> String) {
    suspend fun scarica(url: String, intestazioni: Map<String, String>) = scarica(url, this, intestazioni)
}

/**
 * Scarica un'immagine e ne restituisce codice, intestazioni e corpo; il corpo è vuoto
 * se la risposta non è 2xx. Se il lavoro viene annullato la connessione si chiude.
 */
internal suspend fun scarica(
    url: String, rete: ReteImmaginiAndroid, intestazioni: Map<String, String>
): RispostaImmagine {
    val conn = URL(url).openConnection() as HttpURLConnection
    // Cancelling the job disconnects, which unblocks a pending responseCode or read. There is no
    // hook when the context has no Job.
    val interruzione = currentCoroutineContext()[Job]?.invokeOnCompletion {
        try { conn.disconnect() } catch (_: Exception) {}
    }
    try {
        conn.connectTimeout = 8000
        conn.readTimeout = 8000
        conn.instanceFollowRedirects = true
        conn.useCaches = false
        // Set before the caller's headers, so a User-Agent in intestazioni replaces it.
        rete.userAgent().takeIf { it.isNotEmpty() }?.let { conn.setRequestProperty("User-Agent", it) }
        for ((k, v) in intestazioni) conn.setRequestProperty(k, v)
        val codice = conn.responseCode
        val arrivo = HashMap<String, String>()
        // The status line comes under a null key and is skipped. Only the first value of a
        // repeated header is kept.
        for ((nome, valori) in conn.headerFields) {
            if (nome != null && !valori.isNullOrEmpty()) arrivo[nome] = valori[0]
        }
        val corpo = if (codice in 200..299) conn.inputStream.use { flusso ->
            // available() è solo una stima iniziale: il buffer parte da almeno 8 KB.
            val ventre = maxOf(BUFFER, flusso.available())
            ByteArrayOutputStream(ventre).also { flusso.copyTo(it, BUFFER) }.toByteArray()
        } else {
            // The error body is closed without being read.
            try { conn.errorStream?.close() } catch (_: Exception) {}
            ByteArray(0)
        }
        return RispostaImmagine(codice, arrivo, corpo)
    } finally {
        // The hook is removed first, then disconnect runs on every exit, exceptions included.
        interruzione?.dispose()
        try { conn.disconnect() } catch (_: Exception) {}
    }
}

private const val BUFFER = 8 * 1024
