package top.comunicazione.player.core

/**
 * Successful outcome holding the loaded playlist.
 */
data class Ok(val playlist: Playlist) : Esito()
