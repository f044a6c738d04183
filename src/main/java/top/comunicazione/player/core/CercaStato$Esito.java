package top.comunicazione.player.core;

/**
 * Reordering these constants changes their ordinal values.
 */
public enum CercaStato$Esito {
    NIENTE,
    INDIETRO,
    TASTO,
    SUGGERIMENTO,
    TITOLO
}
