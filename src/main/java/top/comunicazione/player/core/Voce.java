/*
 * Decides whether a key press should open the microphone and describes microphone availability as
 * a small map. eTastoMicrofono matches key codes against TASTI, and tastoApre layers the settings
 * flags and the page exclusions on top. meta flattens a Misura into 0/1 entries. Misura is an
 * immutable value whose equality covers all three of its flags.
 */
package top.comunicazione.player.core;

import android.view.KeyEvent;

import java.util.LinkedHashMap;
import java.util.Set;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;

/**
 * Se un tasto apra o no il microfono, e le pagine in cui non lo apre mai.
 */
public abstract class Voce {
    public static final Set<Integer> TASTI = SetsKt.setOf(new Integer[]{KeyEvent.KEYCODE_SEARCH,
            KeyEvent.KEYCODE_ASSIST,
            KeyEvent.KEYCODE_VOICE_ASSIST});

    public static final Set<Pagina> MAI = SetsKt.setOf(new Pagina[]{
        Pagina.PERMESSO, Pagina.CODICE, Pagina.PROFILI, Pagina.PIN_PROFILO, Pagina.PROFILO, Pagina.BLOCCATO,
        Pagina.COLLEGA, Pagina.PLAYER, Pagina.TRAILER});

    /**
     * Se il tasto [codice] sia il microfono.
     */
    public static boolean eTastoMicrofono(int codice) {
        return TASTI.contains(codice);
    }

    /**
     * Entries keep insertion order: disponibile, risolve, riconoscitore, fire, each as 1 or 0, and
     * tasto is appended only when it is non-null. misura must not be null, because its fields are
     * read directly.
     */
    public static LinkedHashMap meta(boolean disponibile, Voce.Misura misura, Integer tasto) {
        LinkedHashMap m = MapsKt.linkedMapOf(
            new Pair("disponibile", disponibile ? 1 : 0),
            new Pair("risolve", misura.risolve ? 1 : 0),
            new Pair("riconoscitore", misura.riconoscitore ? 1 : 0),
            new Pair("fire", misura.fire ? 1 : 0));
        if (tasto != null) m.put("tasto", tasto);
        return m;
    }

    public static boolean tastoApre(Pagina pagina, boolean disponibile, boolean liveEsclusa,
            boolean abilitato, boolean bloccato) {
        // A disabled, unavailable or blocked microphone refuses the key before the page is
        // checked.
        if (!abilitato || !disponibile || bloccato) return false;
        if (MAI.contains(pagina)) return false;
        // LIVE and XXX are refused only when liveEsclusa is true, so LIVE with liveEsclusa false
        // still opens.
        if ((pagina == Pagina.LIVE || pagina == Pagina.XXX) && liveEsclusa) return false;
        return true;
    }

    /**
     * Le misure del microfono, separate.
     */
    public static final class Misura {
        public final boolean risolve;
        public final boolean riconoscitore;
        public final boolean fire;

        public Misura(boolean risolve, boolean riconoscitore, boolean fire) {
            this.risolve = risolve;
            this.riconoscitore = riconoscitore;
            this.fire = fire;
        }

        /**
         * Availability follows risolve alone, so riconoscitore and fire do not affect it.
         */
        public final boolean getDisponibile() {
            return risolve;
        }

        @Override
        public final int hashCode() {
            // Uses the standard Boolean hash values 1231 and 1237, folded with 31 over the same
            // three fields that equals compares.
            return ((risolve ? 1231 : 1237) * 31 + (riconoscitore ? 1231 : 1237)) * 31 + (fire ? 1231 : 1237);
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Misura)) {
                return false;
            }
            Misura misura = (Misura) o;
            return risolve == misura.risolve && riconoscitore == misura.riconoscitore && fire == misura.fire;
        }

        @Override
        public final String toString() {
            return "Misura(risolve=" + risolve + ", riconoscitore=" + riconoscitore + ", fire=" + fire + ")";
        }
    }
}
