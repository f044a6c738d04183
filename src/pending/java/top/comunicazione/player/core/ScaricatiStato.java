package top.comunicazione.player.core;

import androidx.compose.runtime.SnapshotStateKt;
import androidx.compose.runtime.SnapshotMutationPolicy;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.SnapshotIntStateKt;

import java.util.List;

import kotlin.ranges.RangesKt;
import kotlin.collections.EmptyList;

// Stato di Scaricati: la zona (menu o lista) e la riga/colonna della voce a fuoco.
public final class ScaricatiStato {
    public final MutableState colonna;
    public final MutableState riga;
    public final MutableState zona;
    public List voci = EmptyList.INSTANCE;

    public ScaricatiStato() {
        // NeverEqualPolicy makes every write count as a change, so readers are notified even when
        // the same zona, riga or colonna is set again.
        SnapshotMutationPolicy neverEqualPolicy = SnapshotStateKt.neverEqualPolicy();
        this.zona = SnapshotStateKt.mutableStateOf(Zona.LISTA, neverEqualPolicy);
        Integer num = 0;
        this.riga = SnapshotStateKt.mutableStateOf(num, neverEqualPolicy);
        this.colonna = SnapshotStateKt.mutableStateOf(num, neverEqualPolicy);
    }

    public final int getColonna() {
        return ((Number) this.colonna.getValue()).intValue();
    }

    public final int getRiga() {
        return ((Number) this.riga.getValue()).intValue();
    }

    public final Zona getZona() {
        return (Zona) this.zona.getValue();
    }

    public final void setColonna(int i) {
        this.colonna.setValue(Integer.valueOf(i));
    }

    /**
     * Focuses a tapped row. The row is clamped to 0..voci.size()-1, and to 0 when voci is empty:
     * with 3 voci, tocca(7) gives riga 2. The column then returns to 0 and focus to LISTA.
     */
    public final void tocca(int i) {
        int size = this.voci.size() - 1;
        if (size < 0) {
            size = 0;
        }
        this.riga.setValue(Integer.valueOf(RangesKt.coerceIn(i, 0, size)));
        setColonna(0);
        this.zona.setValue(Zona.LISTA);
    }

    public enum Azione { RIGA, RIPROVA, CESTINO }
    public enum Esito { NIENTE, RIPRODUCI, RIPROVA, CESTINO, VOCE_MENU }
    public enum Zona { MENU, LISTA }
}
