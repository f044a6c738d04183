package top.comunicazione.player.core

object PlayerEsterno {

    /** App esterna rilevata: pacchetto e nome leggibile. */
    data class App(val pacchetto: String, val nome: String)

    /** Quante app esterne sono disponibili. */
    enum class Caso { NESSUNO, UNO, PIU }

    /**
     * Outcome of choosing an external player. caso counts the available apps; pacchetto and
     * nomeApp are nullable.
     */
    data class Scelta(
        val caso: Caso,
        val esterno: Boolean,
        val pacchetto: String?,
        val nomeApp: String?,
        /** La preferenza salvata punta a un pacchetto non più disponibile. */
        val pacchettoSparito: Boolean,
        val selezionabile: Boolean,
    )
}
