package top.comunicazione.player.android;

import androidx.compose.runtime.NeverEqualPolicy;
import androidx.compose.runtime.ParcelableSnapshotMutableIntState;
import androidx.compose.runtime.ParcelableSnapshotMutableState;
import androidx.compose.runtime.Updater;
import androidx.compose.runtime.snapshots.SnapshotStateMap;

import java.util.Collection;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.ranges.RangesKt;

import top.comunicazione.player.core.PassiAVideo;

/**
 * Focus state for a row grid plus a menu. Zone, row, menu item and saved columns live in snapshot
 * state so reads recompose.
 */
public final class SquadraStato {
    public final PassiAVideo passi;
    public final ParcelableSnapshotMutableState zona$delegate = Updater.mutableStateOf(SquadraStato$Zona.RIGHE, NeverEqualPolicy.INSTANCE$3);
    public final ParcelableSnapshotMutableIntState riga$delegate;
    public final ParcelableSnapshotMutableIntState voceMenu$delegate;
    public final ParcelableSnapshotMutableIntState mosse$delegate;
    public final SnapshotStateMap colonne;
    /**
     * Must hold a List of Integer row lengths. colonna and ok cast it that way.
     */
    public Object lunghezze;
    public int nVoci;
    public boolean entrato;

    public SquadraStato() {
        this.passi = new PassiAVideo();
        this.riga$delegate = Updater.mutableIntStateOf(0);
        this.voceMenu$delegate = Updater.mutableIntStateOf(0);
        this.mosse$delegate = Updater.mutableIntStateOf(0);
        this.colonne = new SnapshotStateMap();
        this.lunghezze = EmptyList.INSTANCE;
    }

    /**
     * The saved column is clamped to the row length. With lengths [3,5] and saved 7, row 1 gives
     * 4. A missing row or an empty row gives 0.
     */
    public final int colonna(int indice) {
        Integer chiave = indice;
        Integer valoreColonna = (Integer) this.colonne.get(chiave);
        int colonnaSalvata = valoreColonna != null ? valoreColonna.intValue() : 0;
        Integer lunghezza = (Integer) CollectionsKt.getOrNull((List) this.lunghezze, indice);
        int massimo = (lunghezza != null ? lunghezza.intValue() : 1) - 1;
        return RangesKt.coerceIn(colonnaSalvata, 0, massimo < 0 ? 0 : massimo);
    }

    public final PassiAVideo getPassi() {
        return this.passi;
    }

    public final int getVoceMenu() {
        return this.voceMenu$delegate.getIntValue();
    }

    public final SquadraStato$Zona getZona() {
        return (SquadraStato$Zona) this.zona$delegate.getValue();
    }

    /**
     * Returns null outside RIGHE or when there are no rows. The row state is read once and reused
     * for the column.
     */
    public final SquadraStato$Esito ok() {
        if (getZona() == SquadraStato$Zona.RIGHE && !((Collection) this.lunghezze).isEmpty()) {
            ParcelableSnapshotMutableIntState stato;
            return new SquadraStato$Esito((stato = this.riga$delegate).getIntValue(), colonna(stato.getIntValue()));
        }
        return null;
    }

    public final void setMosse(int valore) {
        this.mosse$delegate.setIntValue(valore);
    }

    public final void setZona(SquadraStato$Zona nuova) {
        this.zona$delegate.setValue(nuova);
    }
}
