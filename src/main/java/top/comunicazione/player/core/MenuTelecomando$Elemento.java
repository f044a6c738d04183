package top.comunicazione.player.core;

/**
 * okEsito switches on these ordinals, so reordering changes what OK does.
 */
public enum MenuTelecomando$Elemento {
    INDIETRO,
    PUNTINI,
    PILLOLA
}
