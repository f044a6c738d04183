package top.comunicazione.player.core

/** Un canale (stream, logo, sorgente diretta e categoria). */
data class Canale(
    val streamId: String,
    val nome: String,
    val logo: String?,
    val directSource: String?,
    val categoryId: String?,
    val aVideo: String
)
