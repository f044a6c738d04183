/*
 * Tracks focus over a grid of profile rows with a row of buttons beneath it. The grid and the
 * button count come from the two Function0 suppliers, which are invoked on every call, so the
 * layout may change between calls. Rows 0 to size-1 are grid rows, and any row index at or past
 * the grid size is the button row. giu and su move vertically and clamp the column to the width of
 * the new row, given by larghezza. Crossing into the button row saves the grid column in
 * colonnaFila, and crossing back out restores it.
 */
package top.comunicazione.player.core;

import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.SnapshotIntStateKt;

import java.util.List;

import kotlin.ranges.RangesKt;
import kotlin.jvm.functions.Function0;

// Stato della scelta del profilo: una griglia di file di profili, con sotto la riga
//  dei pulsanti. Riga 0 è la prima fila di profili.
public final class SceltaProfiloStato {
    /**
     * Supplies the grid; each result is cast to a List whose elements are themselves Lists, one
     * per row.
     */
    public final Function0 file;
    /**
     * Supplies the number of buttons, read as a Number.
     */
    public final Function0 pulsanti;
    public final MutableIntState riga;
    public final MutableIntState colonna;
    // La colonna tenuta sulle file mentre si è sui pulsanti: tornando su si riprende.
    public final MutableIntState colonnaFila;

    public SceltaProfiloStato(
            Function0 file,
            Function0 pulsanti) {
        this.file = file;
        this.pulsanti = pulsanti;
        this.riga = SnapshotIntStateKt.mutableIntStateOf(0);
        this.colonna = SnapshotIntStateKt.mutableIntStateOf(0);
        this.colonnaFila = SnapshotIntStateKt.mutableIntStateOf(0);
    }

    public final int getColonna() {
        return this.colonna.getIntValue();
    }

    /**
     * With an empty grid, row 0 already counts as the button row.
     */
    public final boolean getSuPulsanti() {
        return this.riga.getIntValue() >= ((List) this.file.invoke()).size();
    }

    // Riga sotto, colonna tenuta entro la larghezza della nuova riga.
    public final void giu(boolean azzera) {
        int limite;
        // Both are captured before the move, to detect entering the button row and to save the
        // column held before clamping.
        boolean suPulsanti = getSuPulsanti();
        int colonnaPrima = this.colonna.getIntValue();
        int rigaNuova = this.riga.getIntValue() + 1;
        // With buttons, the lowest row is the button row (index = grid size); without buttons it
        // is the last grid row, floored to 0. Example: with 2 rows and 3 buttons, limite is 2, so
        // giu from row 1 reaches the buttons and giu from row 2 stays there.
        if (((Number) this.pulsanti.invoke()).intValue() > 0) {
            limite = ((List) this.file.invoke()).size();
        } else {
            int size = ((List) this.file.invoke()).size() - 1;
            if (size < 0) {
                size = 0;
            }
            limite = size;
        }
        this.riga.setIntValue(rigaNuova > limite ? limite : rigaNuova);
        // A row of width 0 would give -1; the floor keeps the coerceIn range valid and puts the
        // column at 0.
        int massimo = larghezza(this.riga.getIntValue()) - 1;
        if (massimo < 0) {
            massimo = 0;
        }
        this.colonna.setIntValue(RangesKt.coerceIn(this.colonna.getIntValue(), 0, massimo));
        // Example: from row 1, column 4, moving onto 3 buttons stores 4 in colonnaFila while the
        // column is clamped to 2.
        if (!suPulsanti && getSuPulsanti()) {
            this.colonnaFila.setIntValue(colonnaPrima);
        }
        // azzera moves focus to the first button whenever the result is the button row, even when
        // the move started there.
        if (azzera && getSuPulsanti()) {
            setColonna(0);
        }
    }

    /**
     * Width of row i: the button count for any index at or past the grid, otherwise the size of
     * that grid row; i must not be negative, or List.get throws.
     */
    public final int larghezza(int i) {
        return i >= ((List) this.file.invoke()).size() ? ((Number) this.pulsanti.invoke()).intValue() : ((List) ((List) this.file.invoke()).get(i)).size();
    }

    /**
     * Focuses the first grid row, at the column where i occurs in row 0. The int is boxed for
     * List.indexOf, so it matches only equal Integer elements. If i is absent, the column is 0;
     * with an empty grid, both row and column become 0.
     */
    public final void posiziona(int i) {
        List list = (List) this.file.invoke();
        if (list.size() <= 0) {
            this.riga.setIntValue(0);
            setColonna(0);
            return;
        }
        this.riga.setIntValue(0);
        int indexOf = ((List) list.get(0)).indexOf(i);
        if (indexOf < 0) {
            indexOf = 0;
        }
        setColonna(indexOf);
    }

    public final void setColonna(int i) {
        this.colonna.setIntValue(i);
    }

    // La riga resta al muro; la colonna è un conto chiuso sulla larghezza della riga.
    //  Sopra la prima fila si resta.
    public final void su() {
        boolean suPulsanti = getSuPulsanti();
        // From the first grid row the index floors at 0, so su stays there.
        int i = this.riga.getIntValue() - 1;
        if (i < 0) {
            i = 0;
        }
        this.riga.setIntValue(i);
        // Leaving the button row upward restores the saved grid column before clamping. Example:
        // colonnaFila 4 and a row above with 3 profiles gives column 2.
        if (suPulsanti && !getSuPulsanti()) {
            setColonna(this.colonnaFila.getIntValue());
        }
        int massimo = larghezza(this.riga.getIntValue()) - 1;
        if (massimo < 0) {
            massimo = 0;
        }
        this.colonna.setIntValue(RangesKt.coerceIn(this.colonna.getIntValue(), 0, massimo));
    }

    /**
     * The two touches a caller may report. Each subclass compares by its fields through equals and
     * hashCode.
     */
    public abstract static class Azione {
        // Il tocco su un profilo della griglia.
        public static final class Entra extends Azione {
            public final int fila;
            public final int n;

            public Entra(int fila, int n) {
                this.fila = fila;
                this.n = n;
            }

            @Override
            public String toString() {
                return "Entra(fila=" + this.fila + ", n=" + this.n + ")";
            }

            @Override
            public int hashCode() {
                // Combines the fields consistently with equals; Entra(1, 2) hashes to 33.
                return (this.fila * 31) + this.n;
            }

            @Override
            public boolean equals(Object obj) {
                if (this == obj) {
                    return true;
                }
                if (!(obj instanceof Entra)) {
                    return false;
                }
                Entra entra = (Entra) obj;
                return this.fila == entra.fila && this.n == entra.n;
            }
        }

        // Il tocco su un pulsante.
        public static final class Pulsante extends Azione {
            public final int i;

            public Pulsante(int i) {
                this.i = i;
            }

            @Override
            public String toString() {
                return "Pulsante(i=" + this.i + ")";
            }

            @Override
            public int hashCode() {
                return this.i;
            }

            @Override
            public boolean equals(Object obj) {
                if (this == obj) {
                    return true;
                }
                if (!(obj instanceof Pulsante)) {
                    return false;
                }
                return this.i == ((Pulsante) obj).i;
            }
        }
    }
}
