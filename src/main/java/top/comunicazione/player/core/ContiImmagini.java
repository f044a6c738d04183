/*
 * Keeps diagnostic counters for one image host as public mutable fields. There are counts of
 * requests, cancellations, successes, disk hits, not-modified replies, too-many replies, missing
 * items and errors. Accessors exist only for the cancellation and request counts.
 */
package top.comunicazione.player.core;

public final class ContiImmagini {
    /** La voce diagnostica di un host di immagini. */
    public static final class Host {

        public int annullate;

        public int richieste;

        /**
         * A long, unlike the other counters, so byte totals past about 2 GB still fit.
         */
        public long byte_;

        public int ok;

        public int dalDisco;

        public int nonModificate;

        public int troppe;

        public int assenti;

        public int errori;

        public final int getAnnullate() {
            return this.annullate;
        }

        public final int getRichieste() {
            return this.richieste;
        }

        public final void setAnnullate(int annullate) {
            this.annullate = annullate;
        }

        public final void setRichieste(int richieste) {
            this.richieste = richieste;
        }
    }
}
