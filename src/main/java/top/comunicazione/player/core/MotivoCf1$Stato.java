package top.comunicazione.player.core;

import java.io.IOException;

/** Errore che porta il codice di stato HTTP della risposta. */
public final class MotivoCf1$Stato extends IOException {
    public final int codice;

    /**
     * The message reads "http " plus the code, for example "http 404".
     */
    public MotivoCf1$Stato(int codice) {
        super("http " + codice);
        this.codice = codice;
    }
}
