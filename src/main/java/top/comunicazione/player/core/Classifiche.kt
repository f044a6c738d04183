package top.comunicazione.player.core

/**
 * Le classifiche del server per la schermata iniziale, con le [Etichette]
 * da mostrare sulle voci.
 */
data class Classifiche(
    val v: String,
    val live: Classifica?,
    val film: Classifica?,
    val serie: Classifica?,
    val recentiFilm: Classifica?,
    val recentiSerie: Classifica?,
    /** Ultime stagioni nuove. */
    val stagioni: Classifica?,
    val etichette: Etichette,
    /** Rotaie dei sempre amati, film e serie; null se assenti. */
    val sempreAmatiFilm: Classifica?,
    val sempreAmatiSerie: Classifica?,
)
