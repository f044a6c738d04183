package top.comunicazione.player.core;

import java.io.IOException;

/**
 * An IOException, so handlers that catch IOException also catch it.
 */
public final class MotivoCf1$ConfigRifiutata extends IOException {
    public MotivoCf1$ConfigRifiutata(String messaggio, Throwable causa) {
        super(messaggio, causa);
    }
}
