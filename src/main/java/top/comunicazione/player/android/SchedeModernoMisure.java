/*
 * Timing values for a panel: a cubic Bézier easing, also returned by its getter, and a duration in
 * whole units chosen from a flag.
 */
package top.comunicazione.player.android;

import androidx.compose.animation.core.CubicBezierEasing;

public abstract class SchedeModernoMisure {
    public static final CubicBezierEasing CURVA_TENDINA = new CubicBezierEasing(0.2f, 0.0f, 0.0f, 1.0f);

    public static int durataPannello(boolean apertura, boolean lungo) {
        // Returns 900 when lungo is true and 300 otherwise.
        if (!apertura ? lungo : lungo) {
            return 900;
        }
        return 300;
    }

    public static CubicBezierEasing getCURVA_TENDINA() {
        return CURVA_TENDINA;
    }
}
