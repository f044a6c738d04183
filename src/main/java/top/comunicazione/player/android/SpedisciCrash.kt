package top.comunicazione.player.android

// Invia il report di crash: con timeout positivo tramite la rete "dentro" su apiBase,
// altrimenti tramite i domini. Restituisce false se l'invio fallisce.
internal class SpedisciCrash(private val timeoutMs: Long, private val applicazione: Applicazione) { suspend operator fun invoke(json: String): Boolean = try {
        // A zero or negative timeoutMs goes through domini with no explicit timeout; any
        // exception, including a timeout, yields false.
        if (timeoutMs > 0) applicazione.http.dentro.richiedi(applicazione.domini.apiBase() + "/diagnostica", "POST", mapOf("Content-Type" to "text/plain;charset=UTF-8"), json, timeoutMs).ok
        else applicazione.domini.fetch(applicazione.domini.appPath() + "_bo/diagnostica", "POST", mapOf("Content-Type" to "text/plain;charset=UTF-8"), json).ok
    } catch (e: Exception) { false } }
