package top.comunicazione.player.core;

/**
 * Used by Etichetta as the required tipo and the optional sopra.
 */
public enum Etichette$Tipo {
    NUOVO_EPISODIO,
    NUOVA_STAGIONE,
    CINEMA,
    TOP10,
    RECENTE
}
