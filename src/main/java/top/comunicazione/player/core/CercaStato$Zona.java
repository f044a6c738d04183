package top.comunicazione.player.core;

/**
 * TASTIERA is the zone CercaStato starts in.
 */
public enum CercaStato$Zona {
    FRECCIA,
    TASTIERA,
    SUGGERIMENTI,
    RIGHE
}
