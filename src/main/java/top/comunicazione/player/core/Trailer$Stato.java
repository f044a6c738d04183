package top.comunicazione.player.core;

/**
 * Lo stato del trailer: la fase, il buffering, e gli istanti [apertaA] / [prontoA].
 */
public final class Trailer$Stato {
    public long apertaA;
    public long prontoA;
    public boolean vivo;
    public boolean inBuffering;
    public boolean partito;
    public int codiceErrore;
    /**
     * fase starts as null, not CARICAMENTO, until it is assigned.
     */
    public Trailer$Fase fase;
}
