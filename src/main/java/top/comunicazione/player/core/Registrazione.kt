/*
 * Immutable value holder for one recording, with its id, title, optional description, start and
 * stop timestamps, start text and length in minutes.
 */
package top.comunicazione.player.core

data class Registrazione(
    val id: String,
    val titolo: String,
    val descrizione: String?,
    val startTs: Long,
    val stopTs: Long,
    val start: String,
    val minuti: Int
)
