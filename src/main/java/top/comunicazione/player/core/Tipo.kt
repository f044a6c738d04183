package top.comunicazione.player.core

/** Il tipo di etichetta da mostrare su una voce. */
enum class Tipo {
    /** Serie con un nuovo episodio. */
    NUOVO_EPISODIO,

    /** Serie con una nuova stagione. */
    NUOVA_STAGIONE,

    /** Film o serie aggiunti di recente. */
    RECENTE,

    /** Film con uno stato in [Etichette.oraIn]. */
    ORA_IN,
}
