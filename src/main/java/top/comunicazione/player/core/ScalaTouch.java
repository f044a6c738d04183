package top.comunicazione.player.core;

import java.util.LinkedHashMap;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import top.comunicazione.player.Tema;

/**
 * Le misure minime per il tocco: bersagli e testi, in pixel di base.
 */
public abstract class ScalaTouch {
    /** La grandezza dei bersagli da toccare, in pixel di base. */
    public static final LinkedHashMap TARGET_PX = MapsKt.linkedMapOf(new Pair[] {
        new Pair("categoria", Tema.osd.categoriaPaddingDue[0] * 2 + (int) (28 * 1.5F)),
        new Pair("chip", Tema.osd.categoriaPadding[0] * 2 + (int) (28 * 1.5F)),
        new Pair("canale", 86),
        new Pair("pulsante", (int) (24 * 1.5F) + 20),
        new Pair("osdPulsante", (int) (26 * 1.5F) + Tema.osd.pulsantePadding[0] * 2),
        new Pair("osdPlay", 130),
        new Pair("tesseraBassa", 110),
        new Pair("tesseraAlta", 230),
        new Pair("campo", 80),
        new Pair("playlist", 200),
        new Pair("rigaImpostazioni", (int) (28 * 1.5F) + 20),
        new Pair("schedaFilm", 400),
        new Pair("episodio", 400),
        new Pair("seek", 220)
    });

    /** La grandezza dei testi, in pixel di base. */
    public static final LinkedHashMap TESTO_PX = MapsKt.linkedMapOf(new Pair[] {
        new Pair("playlistTesto", 17),
        new Pair("live.nome", 22),
        new Pair("guida", 24),
        new Pair("scheda.pulsante", 24),
        new Pair("categoria", 28),
        new Pair("stato", 22),
        new Pair("seekTempo", 28),
        new Pair("film.titolo", 32),
        new Pair("piede", 32),
        new Pair("osd.pulsante", 26),
        new Pair("campo", 30)
    });

    /**
     * Il fattore di scala, al più 1: segue lo schermo, ma non scende sotto quello che porta il bersaglio più piccolo
     * a 40 e il testo più piccolo a 12.
     */
    public static float fattore(int larghezza, int altezza) {
        float pianoLarghezza = 960F;
        float pianoAltezza = 540F;
        // Screens of at least 600x480 use the 960x540 plane. Smaller ones use 1920x1080, which
        // halves schermo.
        if (!(larghezza >= 600 && altezza >= 480)) {
            pianoLarghezza = 1920.0F;
            pianoAltezza = 1080.0F;
        }

        // At 600x480, schermo is 2*min(0.625, 0.889) = 1.25, so every screen in the large branch
        // returns 1. For 400x800: 2*min(0.208, 0.741) = 0.417, which is then raised to minimo.
        float schermo = 2.0F * Math.min(larghezza / pianoLarghezza, altezza / pianoAltezza);
        // minOrThrow throws on an empty map, so both maps must keep at least one entry.
        float minimoTarget = ((Number) CollectionsKt.minOrThrow((Iterable<Integer>) TARGET_PX.values())).floatValue();
        float minimoTesto = ((Number) CollectionsKt.minOrThrow((Iterable<Integer>) TESTO_PX.values())).floatValue();
        // If no padded target is below pulsante's 56, minimo is max(40/56 ≈ 0.714, 12/17 ≈ 0.706)
        // ≈ 0.714.
        float minimo = Math.max(40.0F / minimoTarget, 12.0F / minimoTesto);
        // The result always lies between minimo and 1.
        return Math.min(1.0F, Math.max(schermo, minimo));
    }
}
