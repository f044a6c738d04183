package top.comunicazione.player.core

/**
 * Versione di un contenuto.
 */
data class Versione(
    val id: String,
    val categoryId: String?,
    val q: String?,
    val extension: String?,
    val categoria: String? = null,
    /** La qualità letta dal nome, quando la categoria non la dice. */
    val qualita: String? = null,
)
