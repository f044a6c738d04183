/*
 * Holds a backdrop radius constant and two helpers: one blends a pair of colors by a factor, and
 * one measures the distance between two ints.
 */
package top.comunicazione.player.android;

import androidx.compose.ui.graphics.Color;
import androidx.compose.ui.graphics.ColorKt;

import kotlin.Pair;

public abstract class CaroselloTop10 {
    public static final float RAGGIO_BACKDROP;

    static {
        RAGGIO_BACKDROP = 12;
    }

    /**
     * At fattore 0 the pair is white and the same packed constant as CapsulaTelefono.GRIGIO. At
     * fattore 1 it is colore mixed 35% toward white and colore mixed 35% toward black. Values in
     * between blend each end of the pair.
     */
    public static Pair coloriNumero_DxMtmZc(float fattore, long colore) {
        long bianco = Color.White;
        long chiaro = ColorKt.lerp_jxsXWHM(colore, bianco, 0.35f);
        long scuro = ColorKt.lerp_jxsXWHM(colore, Color.Black, 0.35f);
        long primo = ColorKt.lerp_jxsXWHM(bianco, chiaro, fattore);
        Color primoColore = new Color(primo);
        long secondo = ColorKt.lerp_jxsXWHM(ColorKt.Color(4287401100L), scuro, fattore);
        Color secondoColore = new Color(secondo);
        return new Pair(primoColore, secondoColore);
    }

    /**
     * The result does not depend on argument order: tic(3, 7) and tic(7, 3) both give 4.
     */
    public static int tic(int a, int b) {
        return Math.abs(b - a);
    }
}
