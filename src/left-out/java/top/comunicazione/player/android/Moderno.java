/*
 * Holds one packed color constant, fondo, built once in the static block and also returned by
 * getFondo_0d7_KjU.
 */
package top.comunicazione.player.android;

import androidx.compose.ui.graphics.ColorKt;

public abstract class Moderno {
    public static final long fondo;

    static {
        fondo = ColorKt.Color(4279505940L);
    }

    public static long getFondo_0d7_KjU() {
        return fondo;
    }
}
