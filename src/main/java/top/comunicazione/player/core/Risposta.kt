package top.comunicazione.player.core

/**
 * Risposta di una richiesta HTTP: codice, intestazioni e corpo.
 */
class Risposta(
    val status: Int,
    val headers: Map<String, String> = emptyMap(),
    val body: String = ""
) {
    /** True se il server ha risposto con un successo HTTP (2xx). */
    val ok: Boolean get() = status in 200..299

    /** Legge l'intestazione per nome (case-insensitive), o null se non c'e'. */
    fun header(chiave: String): String? = headers.entries
        .firstOrNull { it.key.equals(chiave, ignoreCase = true) }
        ?.value
}
