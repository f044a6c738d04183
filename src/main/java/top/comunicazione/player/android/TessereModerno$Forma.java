package top.comunicazione.player.android;

/**
 * The two tile shapes, named by aspect ratio: 2:3 portrait and 16:9 landscape.
 */
public enum TessereModerno$Forma {
    ALTA_2_3,
    LARGA_16_9
}
