/*
 * Static layout constants fixed once in the static initializer: float sizes for the side and
 * bottom margins, height, avatar and icon, three packed colors built with Compose's Color, the
 * four HomeStato$Voce entries HOME, DIRETTE, CERCA and PROFILO in that order, and a rounded shape.
 */
package top.comunicazione.player.android;

import androidx.compose.foundation.shape.PercentCornerSize;
import androidx.compose.foundation.shape.RoundedCornerShape;
import androidx.compose.ui.graphics.ColorKt;

import java.util.List;

import kotlin.collections.ArraysKt;

import top.comunicazione.player.core.BordiSistema;
import top.comunicazione.player.core.HomeStato$Voce;

public abstract class CapsulaTelefono {
    public static final float MARGINE_LATI;
    public static final float MARGINE_FONDO;
    public static final float ALTEZZA;
    public static final float AVATAR;
    public static final float ICONA;
    public static final long FONDO;
    public static final long BORDO;
    public static final long GRIGIO;
    public static final List VOCI;
    public static final RoundedCornerShape FORMA;

    static {
        MARGINE_LATI = 16;
        // The bottom margin is not a literal here but is read from BordiSistema.MARGINE_CAPSULA
        // when this class loads.
        MARGINE_FONDO = BordiSistema.MARGINE_CAPSULA;
        ALTEZZA = 64;
        AVATAR = 32;
        ICONA = 26;
        FONDO = ColorKt.Color(3759412244L);
        BORDO = ColorKt.Color(452984831);
        GRIGIO = ColorKt.Color(4287401100L);
        VOCI = ArraysKt.asList(new HomeStato$Voce[]{HomeStato$Voce.HOME, HomeStato$Voce.DIRETTE, HomeStato$Voce.CERCA, HomeStato$Voce.PROFILO});
        // One 50% corner size is shared by all four corners, which rounds each short end into a
        // full semicircle.
        PercentCornerSize size = new PercentCornerSize(50);
        FORMA = new RoundedCornerShape(size, size, size, size);
    }
}
