/*
 * Holds only immutable data classes with no behaviour beyond the derived conSquadre flag. Squadra
 * and Campionato contain lists of each other, and Partita contains a list of Partita, so these
 * values can nest recursively.
 */
package top.comunicazione.player.core

class Squadre {

    data class Squadra(
        val id: String,
        val nome: String,
        val comp: List<Campionato>,
        val cerchio: String?,
        val sfondo: String?
    )

    data class Campionati(
        val v: String,
        val campionati: List<Campionato>
    ) {
        /**
         * True as soon as any Campionato has a non-empty squadre list; an empty campionati list
         * gives false.
         */
        val conSquadre: Boolean
            get() = campionati.any { it.squadre.isNotEmpty() }
    }

    data class Elenco(
        val v: String,
        val squadre: List<Squadra>
    )

    data class Pagina(
        val v: String,
        val id: String,
        val nome: String,
        val adesso: String?,
        val diretta: List<Partita>,
        val prossimamente: List<Partita>,
        val registrazioni: List<Registrazione>
    )

    /**
     * Lists are non-nullable, so absent channels or variants must arrive as empty lists, while
     * most scalar fields may be null.
     */
    data class Partita(
        val chiave: String?,
        val t: String,
        val comp: String?,
        val st: String?,
        val i: String?,
        val f: String?,
        val d: String?,
        val canali: List<String>,
        val varianti: List<Partita>
    )

    data class Registrazione(
        val id: String,
        val t: String,
        val comp: String?,
        val i: String?,
        val f: String?,
        val durataS: Int?,
        val url: String,
        val scade: String?,
        val img: String?
    )

    /**
     * Its squadre list holds Squadra values whose comp lists hold Campionato values again.
     */
    data class Campionato(val comp: String, val nome: String, val squadre: List<Squadra>)
}
