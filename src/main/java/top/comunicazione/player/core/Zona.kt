package top.comunicazione.player.core

/**
 * The panel areas; a new VisualizzaTuttoStato starts on GRIGLIA.
 */
enum class Zona {
    GRIGLIA,

    ORDINE,

    MENU,

    PILLOLE,
}
