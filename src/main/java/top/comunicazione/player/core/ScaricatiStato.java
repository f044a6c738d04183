/*
 * Holds the focus state of a downloads screen as Compose snapshot state: the focused zone (menu or
 * list) and the row and column of the focused entry. Composables that read these values recompose
 * when they change. voci is a plain list, not observed; tocca uses only its size, to clamp the
 * row.
 */
package top.comunicazione.player.core;

import androidx.compose.runtime.SnapshotStateKt;
import androidx.compose.runtime.SnapshotMutationPolicy;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.SnapshotIntStateKt;

import java.util.List;

import kotlin.ranges.RangesKt;
import kotlin.collections.CollectionsKt;

// Stato di Scaricati: la zona (menu o lista) e la riga/colonna della voce a fuoco.
public final class ScaricatiStato {
    public final MutableState colonna$delegate;
    public final MutableState riga$delegate;
    public final MutableState zona$delegate;
    /**
     * Not snapshot state, so replacing it alone triggers no recomposition; tocca reads its size
     * each time it runs.
     */
    public List voci = CollectionsKt.emptyList();

    public ScaricatiStato() {
        // With neverEqualPolicy every setValue counts as a change, so writing the same row again
        // still notifies readers.
        SnapshotMutationPolicy neverEqualPolicy = SnapshotStateKt.neverEqualPolicy();
        this.zona$delegate = SnapshotStateKt.mutableStateOf(Zona.LISTA, neverEqualPolicy);
        Integer num = 0;
        this.riga$delegate = SnapshotStateKt.mutableStateOf(num, neverEqualPolicy);
        this.colonna$delegate = SnapshotStateKt.mutableStateOf(num, neverEqualPolicy);
    }

    public final int getColonna() {
        return ((Number) this.colonna$delegate.getValue()).intValue();
    }

    public final int getRiga() {
        return ((Number) this.riga$delegate.getValue()).intValue();
    }

    public final Zona getZona() {
        return (Zona) this.zona$delegate.getValue();
    }

    public final void setColonna(int i) {
        this.colonna$delegate.setValue(Integer.valueOf(i));
    }

    public final void setRiga(int i) {
        this.riga$delegate.setValue(Integer.valueOf(i));
    }

    public final void setZona(Zona zona) {
        this.zona$delegate.setValue(zona);
    }

    /**
     * Focuses a touched row: clamps i to the indices of voci, resets the column to 0 and moves
     * focus to LISTA. Example: with 3 voci, tocca(7) focuses row 2 and tocca(-1) focuses row 0.
     */
    public final void tocca(int i) {
        int size = this.voci.size() - 1;
        // With empty voci the bound would be -1, below the minimum 0, and coerceIn throws when max
        // < min; flooring it makes the row 0.
        if (size < 0) {
            size = 0;
        }
        this.riga$delegate.setValue(Integer.valueOf(RangesKt.coerceIn(i, 0, size)));
        setColonna(0);
        this.zona$delegate.setValue(Zona.LISTA);
    }

    public enum Azione { RIGA, RIPROVA, CESTINO }
    public enum Esito { NIENTE, RIPRODUCI, RIPROVA, CESTINO, VOCE_MENU }
    public enum Zona { MENU, LISTA }
}
