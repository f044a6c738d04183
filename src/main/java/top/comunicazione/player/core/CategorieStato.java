/*
 * Keeps Compose snapshot state for a screen with a selector zone and a row list. It tracks a
 * section number, a row index and one of three columns, NOME, SU or GIU. The row count, a per-row
 * lit test and a boolean flag arrive as functions, so the state asks the caller for current
 * figures. stringi brings the index and column back within bounds after the rows change. Esito
 * supplies value objects carrying a row number, with a direction for Sposta.
 */
package top.comunicazione.player.core;

import androidx.compose.runtime.SnapshotStateKt;
import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.SnapshotIntStateKt;

import kotlin.ranges.RangesKt;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class CategorieStato {
    /**
     * Invoked on each stringi call, so the clamp follows the row count at that moment and not the
     * count at construction.
     */
    public final Function0<Integer> righe;
    /**
     * Given a row index, reports whether that row is lit; an unlit row cannot keep the SU or GIU
     * column.
     */
    public final Function1<Integer, Boolean> accesa;
    public final Function0<Boolean> conVoceXxx;
    /**
     * neverEqualPolicy means that setting the same zone again still notifies readers; the column
     * state below behaves the same way.
     */
    public final MutableState zona$delegate = SnapshotStateKt.mutableStateOf(CategorieStato.Zona.SELETTORI, SnapshotStateKt.neverEqualPolicy());
    public final MutableIntState sezione$delegate = SnapshotIntStateKt.mutableIntStateOf(0);
    public final MutableIntState indice$delegate = SnapshotIntStateKt.mutableIntStateOf(0);
    public final MutableState colonna$delegate = SnapshotStateKt.mutableStateOf(CategorieStato.Colonna.NOME, SnapshotStateKt.neverEqualPolicy());

    public CategorieStato(Function0<Integer> righe, Function1<Integer, Boolean> accesa, Function0<Boolean> conVoceXxx) {
        this.righe = righe;
        this.accesa = accesa;
        this.conVoceXxx = conVoceXxx;
    }

    public final int getSezione() {
        return this.sezione$delegate.getIntValue();
    }

    public final void setSezione(int i) {
        this.sezione$delegate.setIntValue(i);
    }

    public final int getIndice() {
        return this.indice$delegate.getIntValue();
    }

    public final void setZona(CategorieStato.Zona zona) {
        this.zona$delegate.setValue(zona);
    }

    public final CategorieStato.Colonna getColonna() {
        return ((CategorieStato.Colonna) this.colonna$delegate.getValue());
    }

    public final CategorieStato.Zona getZona() {
        return ((CategorieStato.Zona) this.zona$delegate.getValue());
    }

    public final void setColonna(CategorieStato.Colonna colonna) {
        this.colonna$delegate.setValue(colonna);
    }

    public final void setIndice(int i) {
        this.indice$delegate.setIntValue(i);
    }

    // Clamps the index to the current row count and resets the column if the row is not lit.
    public final void stringi() {
        // Only the list zone is clamped; in SELETTORI the index and column stay as they are, even
        // if they are out of range.
        if (getZona() == CategorieStato.Zona.LISTA) {
            // Clamps to 0..righe-1, and max guards the empty case. With 5 rows, 7 becomes 4 and -2
            // becomes 0; with 0 rows the upper bound is max(0, -1) = 0, so the index becomes 0.
            setIndice(RangesKt.coerceIn(this.indice$delegate.getIntValue(), 0, Math.max(0, ((Number) this.righe.invoke()).intValue() - 1)));
            // Reads the index back from state after the write, so accesa sees the clamped value. A
            // row that is not lit drops SU or GIU back to NOME, while a lit row keeps its column.
            if (!((Boolean) this.accesa.invoke(Integer.valueOf(this.indice$delegate.getIntValue()))).booleanValue()) {
                setColonna(CategorieStato.Colonna.NOME);
            }
        }
    }

    public enum Zona {
        SELETTORI,
        LISTA
    }

    public enum Colonna {
        NOME,
        SU,
        GIU
    }

    /**
     * The outcome of OK: a section, the xxx voice, a toggle, a move, or nothing.
     */
    public abstract static class Esito {
        /**
         * Two distinct instances with no equals override, so Xxx never equals Nulla.
         */
        public static final Esito Xxx = new Esito() {};
        public static final Esito Nulla = new Esito() {};

        public static final class Commuta extends Esito {
            public final int i;

            public Commuta(int i) {
                this.i = i;
            }

            public final String toString() {
                return "Commuta(i=" + this.i + ")";
            }

            /**
             * Equality and hash use only i, so Commuta(2) equals another Commuta(2) but never
             * Sezione(2), which fails the instanceof test.
             */
            public final boolean equals(Object obj) {
                if (this != obj) {
                    return (obj instanceof Commuta) && this.i == ((Commuta) obj).i;
                }
                return true;
            }

            public final int hashCode() {
                return this.i;
            }
        }

        public static final class Sezione extends Esito {
            public final int i;

            public Sezione(int i) {
                this.i = i;
            }

            public final String toString() {
                return "Sezione(i=" + this.i + ")";
            }

            public final boolean equals(Object obj) {
                if (this != obj) {
                    return (obj instanceof Sezione) && this.i == ((Sezione) obj).i;
                }
                return true;
            }

            public final int hashCode() {
                return this.i;
            }
        }

        public static final class Sposta extends Esito {
            public final int i;
            public final boolean su;

            public Sposta(int i, boolean su) {
                this.i = i;
                this.su = su;
            }

            /**
             * Adds 31 times the index to Boolean's standard hash of 1231 for true or 1237 for
             * false. Sposta(2, true) gives 62 + 1231 = 1293, and Sposta(2, false) gives 1299.
             */
            public final int hashCode() {
                return (this.i * 31) + (this.su ? 1231 : 1237);
            }

            public final boolean equals(Object obj) {
                if (this != obj) {
                    return (obj instanceof Sposta) && this.i == ((Sposta) obj).i && this.su == ((Sposta) obj).su;
                }
                return true;
            }

            public final String toString() {
                return "Sposta(i=" + this.i + ", su=" + this.su + ")";
            }
        }
    }
}
