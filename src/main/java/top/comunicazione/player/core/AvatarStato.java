/*
 * Keeps Compose snapshot state for a two-zone chooser: the active zone, a group number and an
 * index, starting at GRUPPI, 0 and 0. Composables that read these through the getters recompose
 * when a setter changes them. The group count is fixed at construction, while the avatar and
 * column counts come from suppliers given by the caller. Esito offers small value objects that
 * carry an index, plus one field-less instance.
 */
package top.comunicazione.player.core;

import androidx.compose.runtime.SnapshotStateKt;
import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.SnapshotIntStateKt;

import kotlin.jvm.functions.Function0;

public final class AvatarStato {
    public final int gruppi;
    /**
     * These are suppliers rather than stored numbers, so each invocation returns the caller's
     * figure at that moment.
     */
    public final Function0<Integer> avatar;
    public final Function0<Integer> colonne;
    /**
     * neverEqualPolicy makes every setZona count as a change, so readers are notified even when
     * the same zone is set again.
     */
    public final MutableState zona$delegate = SnapshotStateKt.mutableStateOf(AvatarStato.Zona.GRUPPI, SnapshotStateKt.neverEqualPolicy());
    /**
     * An int-specialised state holder, so reads and writes avoid boxing.
     */
    public final MutableIntState gruppo$delegate = SnapshotIntStateKt.mutableIntStateOf(0);
    public final MutableIntState indice$delegate = SnapshotIntStateKt.mutableIntStateOf(0);

    public AvatarStato(int gruppi, Function0<Integer> avatar, Function0<Integer> colonne) {
        this.gruppi = gruppi;
        this.avatar = avatar;
        this.colonne = colonne;
    }

    public final AvatarStato.Zona getZona() {
        return ((AvatarStato.Zona) this.zona$delegate.getValue());
    }

    public final void setZona(AvatarStato.Zona zona) {
        this.zona$delegate.setValue(zona);
    }

    public final int getGruppo() {
        return this.gruppo$delegate.getIntValue();
    }

    public final void setGruppo(int i) {
        this.gruppo$delegate.setIntValue(i);
    }

    public final int getIndice() {
        return this.indice$delegate.getIntValue();
    }

    public final void setIndice(int i) {
        this.indice$delegate.setIntValue(i);
    }

    public enum Zona {
        GRUPPI,
        GRIGLIA
    }

    /**
     * The outcome of OK: a group, an avatar, or nothing.
     */
    public abstract static class Esito {
        /**
         * A single anonymous instance with no fields, so it is recognised by identity.
         */
        public static final Esito Niente = new Esito() {};

        public static final class Avatar extends Esito {
            public final int i;

            public Avatar(int i) {
                this.i = i;
            }

            public final String toString() {
                return "Avatar(i=" + this.i + ")";
            }

            /**
             * Equal only to another Avatar with the same index; Avatar(3) never equals Gruppo(3),
             * because the instanceof check fails.
             */
            public final boolean equals(Object obj) {
                if (this != obj) {
                    return (obj instanceof Avatar) && this.i == ((Avatar) obj).i;
                }
                return true;
            }

            public final int hashCode() {
                return this.i;
            }
        }

        public static final class Gruppo extends Esito {
            public final int i;

            public Gruppo(int i) {
                this.i = i;
            }

            public final String toString() {
                return "Gruppo(i=" + this.i + ")";
            }

            public final boolean equals(Object obj) {
                if (this != obj) {
                    return (obj instanceof Gruppo) && this.i == ((Gruppo) obj).i;
                }
                return true;
            }

            /**
             * The index itself is the hash, which agrees with equals; an Avatar and a Gruppo with
             * the same index collide but stay unequal.
             */
            public final int hashCode() {
                return this.i;
            }
        }
    }
}
