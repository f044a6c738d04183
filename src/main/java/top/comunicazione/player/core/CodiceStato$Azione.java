package top.comunicazione.player.core;

/**
 * Shares several names with CodiceStato$Zona but is a separate type.
 */
public enum CodiceStato$Azione {
    NIENTE,
    SCRIVI,
    PRIVACY,
    ACCEDI,
    ESCI
}
