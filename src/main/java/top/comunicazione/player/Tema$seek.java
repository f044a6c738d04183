package top.comunicazione.player;

/**
 * Seek bar theme constants. The padding arrays are two-entry pairs.
 */
public abstract class Tema$seek {
    public static final Bordo schedaBordo = new Bordo(3.0f, 1040187391L);
    public static final int[] padding = {10, 14};
    public static final int[] tempoPadding = {4, 8};
}
