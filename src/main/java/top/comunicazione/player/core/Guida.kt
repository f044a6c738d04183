package top.comunicazione.player.core

object Guida {
    /** Il programma in onda ("ora") e il successivo ("dopo") di un canale. */
    data class Canale(
        val pp: Boolean = false,
        val ora: Diretta.Prog? = null,
        val dopo: Diretta.Prog? = null,
    )

    /**
     * canali is a mutable map keyed by string, empty by default.
     */
    data class Risposta(
        val adesso: String? = null,
        val canali: HashMap<String, Canale> = HashMap(),
    )
}
