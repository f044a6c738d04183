/*
 * Bundles a response's status, headers and body stream with a disconnect callback, and releases
 * both in close.
 */
package top.comunicazione.player.core;

import java.io.Closeable;
import java.io.InputStream;
import java.util.Map;

import kotlin.jvm.functions.Function0;

public final class FlussoFile implements Closeable {
    public final Map headers;
    public final InputStream corpo;
    public final Function0 disconnetti;
    public final int status;

    public boolean chiuso;

    public FlussoFile(int status, Map headers, InputStream corpo, Function0 disconnetti) {
        this.status = status;
        this.headers = headers;
        this.corpo = corpo;
        this.disconnetti = disconnetti;
    }

    @Override
    public final void close() {
        // The lock and the chiuso flag make sure only the first close runs the callback and closes
        // the body, even when close is called from several threads.
        synchronized (this) {
            if (this.chiuso) {
                return;
            }
            this.chiuso = true;
            // Each step swallows its own exception, so a failing disconnect still lets the body
            // close. corpo may be null.
            try {
                this.disconnetti.invoke();
            } catch (Exception e) {
            }
            try {
                InputStream inputStream = this.corpo;
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
            }
        }
    }
}
