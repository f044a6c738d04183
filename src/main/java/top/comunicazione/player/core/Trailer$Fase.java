package top.comunicazione.player.core;

/**
 * Dove è rimasto il giro del trailer.
 */
public enum Trailer$Fase {
    /**
     * Reordering these constants changes their ordinal() and values() order.
     */
    CARICAMENTO,
    PRONTO,
    IN_RIPRODUZIONE,
    IN_PAUSA,
    ATTESA_OK,
    ERRORE,
    FINITO,
    RIPIEGO;
}
