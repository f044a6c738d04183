package top.comunicazione.player.android;

import androidx.compose.ui.graphics.ColorKt;

/**
 * Expiry strip colours, created once and read through the getters.
 */
public abstract class StrisciaScadenza {
    public static final long AMBRA = ColorKt.Color(4294947584L);
    public static final long BIANCO_NOTA = ColorKt.Color(3019898879L);

    public static long getAMBRA_0d7_KjU() {
        return AMBRA;
    }

    public static long getBIANCO_NOTA_0d7_KjU() {
        return BIANCO_NOTA;
    }
}
