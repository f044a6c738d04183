package top.comunicazione.player.core

/** Il modale aperto sul pannello. */
enum class Modale {
    /**
     * Opening it focuses the current pillola and needs nPillole above zero.
     */
    GENERE,

    ORDINE,
}
