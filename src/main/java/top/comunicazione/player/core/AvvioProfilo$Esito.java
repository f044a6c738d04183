package top.comunicazione.player.core;

/**
 * Reordering these constants changes their ordinal values.
 */
public enum AvvioProfilo$Esito {
    DASHBOARD,
    PIN,
    SCELTA,
    CREAZIONE
}
