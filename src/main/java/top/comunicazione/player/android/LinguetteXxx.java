package top.comunicazione.player.android;

import androidx.compose.ui.graphics.ColorKt;

/**
 * Tab colours. GRIGIO_CAMPO uses the same packed value as CapsulaTelefono.GRIGIO.
 */
public abstract class LinguetteXxx {
    public static final int inizializzazione;
    public static final long GRIGIO_60;
    public static final long GRIGIO_CAMPO;

    static {
        inizializzazione = 0;
        GRIGIO_60 = ColorKt.Color(2583691263L);
        GRIGIO_CAMPO = ColorKt.Color(4287401100L);
    }
}
