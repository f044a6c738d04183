/*
 * Immutable pair of two strings, principale and scheda, set once in the constructor.
 */
package top.comunicazione.player.android;

public final class PilloleTessera {
    public final String principale;
    public final String scheda;

    public PilloleTessera(String principale, String scheda) {
        this.principale = principale;
        this.scheda = scheda;
    }
}
