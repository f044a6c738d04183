package top.comunicazione.player.core

/**
 * Scarica [url] con la rete di [Accesso], con un timeout di 30 secondi.
 */
internal class AccessoScaricaRichiesta(
    private val accesso: Accesso,
    private val url: String,
) {
    suspend fun esegui(): Risposta? {
        // The timeout is given in milliseconds, so 30000L is the 30 seconds stated above.
        return Vod.richiedi(accesso.http, url, 30000L)
    }
}
