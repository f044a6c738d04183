package top.comunicazione.player.core

/** Una playlist salvata. */
data class Playlist(
    val playlistName: String,
    val playlistUsername: String?,
    val playlistPassword: String?,
    val playlistDns: String?,
    val playlistUrl: String? = null,
    /** Campi aggiuntivi della voce. */
    val extra: Map<String, Any?> = emptyMap(),
)
