package top.comunicazione.player.core;

/**
 * SELETTORI is the starting zone, and stringi acts only in LISTA.
 */
public enum CategorieStato$Zona {
    SELETTORI,
    LISTA
}
