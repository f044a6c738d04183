package top.comunicazione.player.core

import kotlin.Pair

/**
 * Le etichette già travestite per la griglia: chi è dove, e che gradino.
 */
data class Etichette(
    val recentiFilm: Set<String>,
    val recentiSerie: Set<String>,
    /** scheda → valore mostrato col gradino [top.comunicazione.player.core.Tipo.ORA_IN]. */
    val oraIn: Map<String, Any>,
    /** serie con nuova stagione. */
    val nuovaStagione: Set<String>,
    /** serie col nuovo episodio. */
    val nuovoEpisodio: Set<String>,
) {
    /**
     * Il gradino da mostrare sulla copertina, in ordine di priorità:
     *   nuovo episodio ▸ nuova stagione ▸ recente ▸ ora in (solo film).
     * null se nessuno.
     */
    fun di(id: String, eSerie: Boolean): Pair<top.comunicazione.player.core.Tipo, Any?>? {
        // Order matters: a series in both sets shows the new episode, and a film id in
        // recentiSerie never counts as recent.
        if (eSerie && id in nuovoEpisodio) return top.comunicazione.player.core.Tipo.NUOVO_EPISODIO to null
        if (eSerie && id in nuovaStagione) return top.comunicazione.player.core.Tipo.NUOVA_STAGIONE to null
        val recenti = if (eSerie) recentiSerie else recentiFilm
        if (id in recenti) return top.comunicazione.player.core.Tipo.RECENTE to null
        // Only films reach this check, and only this step carries a value: the one mapped to the
        // id.
        if (!eSerie && oraIn.containsKey(id)) return top.comunicazione.player.core.Tipo.ORA_IN to oraIn[id]
        return null
    }

    /**
     * Used by Etichetta as the required tipo and the optional sopra.
     */
    enum class Tipo {
        NUOVO_EPISODIO,
        NUOVA_STAGIONE,
        CINEMA,
        TOP10,
        RECENTE
    }

    /**
     * tipo is required and sopra is optional.
     */
    data class Etichetta(val tipo: Tipo, val sopra: Tipo?) {
        /**
         * Lists tipo first, then sopra if present, giving one or two entries.
         */
        val tipi: List<Tipo> get() = listOfNotNull(tipo, sopra)
    }
}
