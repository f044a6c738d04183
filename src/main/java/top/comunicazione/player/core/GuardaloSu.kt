/*
 * Defines Voce, which pairs a Diretta.Variante and name with optional category, channel and flags.
 */
package top.comunicazione.player.core

object GuardaloSu {
    data class Voce(
        val variante: Diretta.Variante,
        val nome: String,
        val categoria: String? = null,
        val inUso: Boolean = false,
        val canale: String? = null,
        val primaDelCanale: Boolean = false,
    )
}
