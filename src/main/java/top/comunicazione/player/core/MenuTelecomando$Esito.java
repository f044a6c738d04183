package top.comunicazione.player.core;

/**
 * okEsito returns NIENTE when OK has no effect, for example PUNTINI with no voci.
 */
public enum MenuTelecomando$Esito {
    NIENTE,
    MENU_APERTO,
    VOCE,
    INDIETRO,
    APRI_CERCA
}
