/*
 * Derives one of three pill states from a PrivacyStato and turns that state into its label text.
 * It also holds the packed color constant COLORE_OFF.
 */
package top.comunicazione.player.android;

import androidx.compose.ui.graphics.ColorKt;

import kotlin.KotlinNothingValueException;

import top.comunicazione.player.core.PrivacyStato;

public final class PillolaPrivacy {
    public static final int inizializzazione;
    public static final long COLORE_OFF;

    static {
        inizializzazione = 0;
        COLORE_OFF = ColorKt.Color(4289967027L);
    }

    /**
     * perSessione matters only while inUso is true. Both true gives AUTOMATICA, inUso alone gives
     * PRIVACY, and when not in use the result is DIRETTO whatever perSessione is.
     */
    public static StatoPillola stato(PrivacyStato stato) {
        if (stato.getPerSessione() && stato.getInUso()) {
            return StatoPillola.AUTOMATICA;
        }
        return stato.getInUso() ? StatoPillola.PRIVACY : StatoPillola.DIRETTO;
    }

    public static String testo(StatoPillola pillola) {
        // The label is picked by ordinal, so it follows StatoPillola's declaration order: PRIVACY
        // gives "Privacy ON", AUTOMATICA gives "Privacy automatica" and DIRETTO gives "Privacy
        // OFF". Reordering the enum would swap these labels.
        int ordinal = pillola.ordinal();
        if (ordinal != 0) {
            if (ordinal != 1) {
                if (ordinal != 2) {
                    throw new KotlinNothingValueException();
                }
                return "Privacy OFF";
            }
            return "Privacy automatica";
        }
        return "Privacy ON";
    }
}
