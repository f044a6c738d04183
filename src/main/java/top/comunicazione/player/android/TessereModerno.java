package top.comunicazione.player.android;

/** The tiles of the modern home. */
public final class TessereModerno {
    /**
     * The two tile shapes, named by aspect ratio: 2:3 portrait and 16:9 landscape.
     */
    public enum Forma {
        ALTA_2_3,
        LARGA_16_9
    }
}
