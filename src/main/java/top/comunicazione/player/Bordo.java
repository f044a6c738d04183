/*
 * Immutable value pairing a float spessore with a long colore, both set once in the constructor.
 */
package top.comunicazione.player;

public final class Bordo {
    public final float spessore;
    public final long colore;

    public Bordo(float spessore, long colore) {
        this.spessore = spessore;
        this.colore = colore;
    }
}
