/*
 * Holds two IOException subclasses: Stato keeps a response's numeric HTTP status in a public
 * field, and ConfigRifiutata carries a message with its cause.
 */
package top.comunicazione.player.core;

import java.io.IOException;

public final class MotivoCf1 {
    /** Errore che porta il codice di stato HTTP della risposta. */
    public static final class Stato extends IOException {
        public final int codice;

        public Stato(int codice) {
            // The message is "http " plus the code, so 404 gives "http 404".
            super("http " + codice);
            this.codice = codice;
        }
    }

    public static final class ConfigRifiutata extends IOException {
        public ConfigRifiutata(String messaggio, Throwable causa) {
            super(messaggio, causa);
        }
    }
}
