package top.comunicazione.player.core;

public final class Trailer {
    /**
     * Dove è rimasto il giro del trailer.
     */
    public enum Fase {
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

    /**
     * Lo stato del trailer: la fase, il buffering, e gli istanti [apertaA] / [prontoA].
     */
    public static final class Stato {
        public long apertaA;
        public long prontoA;
        public boolean vivo;
        public boolean inBuffering;
        public boolean partito;
        public int codiceErrore;
        /**
         * fase starts as null, not CARICAMENTO, until it is assigned.
         */
        public Trailer.Fase fase;
    }
}
