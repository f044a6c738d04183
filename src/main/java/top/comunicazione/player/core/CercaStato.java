/*
 * Holds focus state across four zones, with a keyboard state, a suggestion index, a row index and
 * a column remembered for each row. Rows are pairs of an id and a column count, kept in a plain
 * list, and versioneRighe is the snapshot signal that the list has changed. segnaColonna stores
 * columns by row id and colonna reads them back clamped, so a column follows its row when the list
 * is rebuilt.
 */
package top.comunicazione.player.core;

import androidx.compose.runtime.SnapshotStateKt;
import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.SnapshotIntStateKt;
import androidx.compose.runtime.snapshots.SnapshotStateMap;

import java.util.List;

import kotlin.Pair;
import kotlin.ranges.RangesKt;
import kotlin.collections.CollectionsKt;

public final class CercaStato {
    public final TastieraStato tastiera;
    public final MutableState zona$delegate;
    public final MutableIntState suggerimento$delegate;
    public final MutableIntState riga$delegate;
    public final SnapshotStateMap colonne;
    /**
     * A plain field, not snapshot state: readers notice a replacement only if versioneRighe
     * changes too, because colonna reads that counter.
     */
    public List<Pair<String, Integer>> righe;
    public final MutableIntState versioneRighe$delegate;
    public String rigaId;
    public int nSuggerimenti;

    public CercaStato() {
        TastieraStato tastieraStato = new TastieraStato(false, TastieraStato.Modo.TESTO);
        this.tastiera = tastieraStato;
        this.zona$delegate = SnapshotStateKt.mutableStateOf(CercaStato.Zona.TASTIERA, SnapshotStateKt.neverEqualPolicy());
        this.suggerimento$delegate = SnapshotIntStateKt.mutableIntStateOf(0);
        this.riga$delegate = SnapshotIntStateKt.mutableIntStateOf(0);
        this.colonne = new SnapshotStateMap<>();
        this.righe = CollectionsKt.emptyList();
        this.versioneRighe$delegate = SnapshotIntStateKt.mutableIntStateOf(0);
    }

    // Remembered column for row i, clamped to the row's length.
    public final int colonna(int i) {
        // The value is discarded; the read only registers a dependency, so a caller reading
        // colonna under Compose recomputes when the counter changes.
        this.versioneRighe$delegate.getIntValue();
        Pair pair = (Pair) CollectionsKt.getOrNull((List) this.righe, i);
        if (pair != null) {
            Integer num = (Integer) this.colonne.get(pair.getFirst());
            // A missing stored column counts as 0, and the result is clamped to 0..length-1. A
            // stored 9 on a row of length 4 gives 3, and a length of 0 gives 0. An index past the
            // list returns 0 below.
            return RangesKt.coerceIn(num != null ? num.intValue() : 0, 0, Math.max(0, ((Number) pair.getSecond()).intValue() - 1));
        }
        return 0;
    }

    public final CercaStato.Zona getZona() {
        return ((CercaStato.Zona) this.zona$delegate.getValue());
    }

    public final void segnaColonna(int i) {
        Pair pair = (Pair) CollectionsKt.getOrNull((List) this.righe, this.riga$delegate.getIntValue());
        if (pair != null) {
            // Stored unclamped under the row's id, so the value survives reordering and is clamped
            // only when read. If riga is past the list, nothing is stored.
            this.colonne.put(pair.getFirst(), Integer.valueOf(i));
        }
    }

    public final void segnaRiga() {
        Pair pair = (Pair) CollectionsKt.getOrNull((List) this.righe, this.riga$delegate.getIntValue());
        // Becomes null when riga is outside the list, including while righe is still the initial
        // empty list.
        this.rigaId = pair != null ? (String) pair.getFirst() : null;
    }

    public final int getRiga() {
        return this.riga$delegate.getIntValue();
    }

    public final MutableIntState getRigaState() {
        return this.riga$delegate;
    }

    public final int getSuggerimento() {
        return this.suggerimento$delegate.getIntValue();
    }

    public final void setSuggerimento(int i) {
        this.suggerimento$delegate.setIntValue(i);
    }

    public final MutableIntState getSuggerimentoState() {
        return this.suggerimento$delegate;
    }

    public final int getVersioneRighe() {
        return this.versioneRighe$delegate.getIntValue();
    }

    public final void setVersioneRighe(int i) {
        this.versioneRighe$delegate.setIntValue(i);
    }

    public final void setRiga(int i) {
        this.riga$delegate.setIntValue(i);
    }

    public final void setZona(CercaStato.Zona zona) {
        this.zona$delegate.setValue(zona);
    }

    public enum Esito {
        NIENTE,
        INDIETRO,
        TASTO,
        SUGGERIMENTO,
        TITOLO
    }

    public enum Zona {
        FRECCIA,
        TASTIERA,
        SUGGERIMENTI,
        RIGHE
    }
}
