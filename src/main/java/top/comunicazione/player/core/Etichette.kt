package top.comunicazione.player.core

import kotlin.Pair

/**
 * Le etichette già travestite per la griglia: chi è dove, e che gradino.
 */
data class Etichette(
    val recentiFilm: Set<String>,
    val recentiSerie: Set<String>,
    /** scheda → valore mostrato col gradino [Tipo.ORA_IN]. */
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
    fun di(id: String, eSerie: Boolean): Pair<Tipo, Any?>? {
        // Order matters: a series in both sets shows the new episode, and a film id in
        // recentiSerie never counts as recent.
        if (eSerie && id in nuovoEpisodio) return Tipo.NUOVO_EPISODIO to null
        if (eSerie && id in nuovaStagione) return Tipo.NUOVA_STAGIONE to null
        val recenti = if (eSerie) recentiSerie else recentiFilm
        if (id in recenti) return Tipo.RECENTE to null
        // Only films reach this check, and only this step carries a value: the one mapped to the
        // id.
        if (!eSerie && oraIn.containsKey(id)) return Tipo.ORA_IN to oraIn[id]
        return null
    }
}
