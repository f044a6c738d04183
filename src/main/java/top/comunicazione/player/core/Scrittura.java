package top.comunicazione.player.core;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;

// Obiettivo di scrittura pronto: lo stream e il suo uri.
public final class Scrittura implements Closeable {
    public final OutputStream out;
    public final String uri;

    public Scrittura(OutputStream out, String uri) {
        this.out = out;
        this.uri = uri;
    }

    /**
     * Closes the stream only; uri stays readable afterwards.
     */
    @Override
    public final void close() throws IOException {
        this.out.close();
    }
}
