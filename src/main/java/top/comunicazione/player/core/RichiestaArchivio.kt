/*
 * Holds the recording, channel, URL, start offset in milliseconds, and an optional callback.
 */
package top.comunicazione.player.core

internal data class RichiestaArchivio(
    val registrazione: Registrazione,
    val canale: Canale,
    val url: String,
    val daMs: Long = 0,
    val suUscita: ((Long, Long) -> Unit)? = null,
)
