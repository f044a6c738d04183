package top.comunicazione.player.android;

/**
 * RIGHE is the starting zone and the only one where ok returns a result.
 */
public enum SquadraStato$Zona {
    MENU,
    RIGHE,
    TASTO;
}
