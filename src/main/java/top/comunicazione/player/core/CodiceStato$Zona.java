package top.comunicazione.player.core;

/**
 * avanti treats ordinal 0 as the user field, so UTENTE must stay first.
 */
public enum CodiceStato$Zona {
    UTENTE,
    PASSWORD,
    PRIVACY,
    ACCEDI,
    ESCI
}
