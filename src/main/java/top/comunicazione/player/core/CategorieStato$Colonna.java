package top.comunicazione.player.core;

/**
 * NOME is the fallback column that stringi restores.
 */
public enum CategorieStato$Colonna {
    NOME,
    SU,
    GIU
}
