package top.comunicazione.player.android;

import androidx.compose.ui.graphics.Color;
import androidx.compose.ui.graphics.ColorKt;
import androidx.compose.ui.text.font.FontListFontFamily;

/**
 * Shared app colours, created once at class load and read through the getters.
 */
public abstract class Colori {
    public static final long oro;
    public static final long fondo;
    public static final long pannello;
    public static final long grigio;
    public static final long rosso;
    public static final long scheda;

    static {
        FontListFontFamily family = StileKt.Poppins;
        // Same packed value as the focus and selection borders in Tema$osd.
        oro = ColorKt.Color(4293370113L);
        fondo = ColorKt.Color(4278651916L);
        pannello = ColorKt.Color(2566914048L);
        int inizio = Color.$r8$clinit;
        // This differs from the grey used by CapsulaTelefono and LinguetteXxx.
        grigio = ColorKt.Color(4290427578L);
        rosso = ColorKt.Color(4292432719L);
        scheda = ColorKt.Color(4292203989L);
    }

    public static long getGrigio_0d7_KjU() {
        return grigio;
    }

    public static long getOro_0d7_KjU() {
        return oro;
    }

    public static long getScheda_0d7_KjU() {
        return scheda;
    }
}
