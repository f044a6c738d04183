/*
 * Keeps a cursor position as Compose snapshot state: the current zona, the row index riga, a menu
 * index voceMenu, a counter mosse and a saved column per row in colonne, so composables that read
 * them recompose when they change. lunghezze gives each row's item count and bounds the saved
 * column whenever colonna reads it. ok turns the current row and its clamped column into an Esito,
 * but only while zona is RIGHE and at least one row exists. Each instance creates its own
 * PassiAVideo, exposed through getPassi.
 */
package top.comunicazione.player.android;

import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.SnapshotIntStateKt;
import androidx.compose.runtime.SnapshotStateKt;
import androidx.compose.runtime.snapshots.SnapshotStateMap;

import java.util.Collection;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.ranges.RangesKt;

import top.comunicazione.player.core.PassiAVideo;

public final class SquadraStato {
    public final PassiAVideo passi;
    /**
     * neverEqualPolicy makes every setZona count as a change, even when the same Zona is set
     * again, so readers are notified each time.
     */
    public final MutableState<Zona> zona$delegate = SnapshotStateKt.mutableStateOf(Zona.RIGHE, SnapshotStateKt.neverEqualPolicy());
    public final MutableIntState riga$delegate;
    public final MutableIntState voceMenu$delegate;
    public final MutableIntState mosse$delegate;
    public final SnapshotStateMap<Integer, Integer> colonne;
    public List<Integer> lunghezze;
    public int nVoci;
    public boolean entrato;

    public SquadraStato() {
        this.passi = new PassiAVideo();
        this.riga$delegate = SnapshotIntStateKt.mutableIntStateOf(0);
        this.voceMenu$delegate = SnapshotIntStateKt.mutableIntStateOf(0);
        this.mosse$delegate = SnapshotIntStateKt.mutableIntStateOf(0);
        this.colonne = new SnapshotStateMap<>();
        this.lunghezze = EmptyList.INSTANCE;
    }

    /**
     * Reads the saved column for a row (0 if none was stored) and clamps it to that row's last
     * index. A row missing from lunghezze counts as length 1, and a length of 0 also clamps to 0.
     * Example: colonne {2→5} with lunghezze [3, 4, 3] gives colonna(2) = coerceIn(5, 0, 2) = 2.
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

    public final Zona getZona() {
        return (Zona) this.zona$delegate.getValue();
    }

    public final int getRiga() {
        return this.riga$delegate.getIntValue();
    }

    public final void setRiga(int valore) {
        this.riga$delegate.setIntValue(valore);
    }

    public final void setVoceMenu(int valore) {
        this.voceMenu$delegate.setIntValue(valore);
    }

    public final int getMosse() {
        return this.mosse$delegate.getIntValue();
    }

    public final Esito ok() {
        // riga itself is not checked against lunghezze. An index past the end still yields an
        // Esito, with column 0 from colonna.
        if (getZona() == Zona.RIGHE && !((Collection) this.lunghezze).isEmpty()) {
            MutableIntState stato;
            return new Esito((stato = this.riga$delegate).getIntValue(), colonna(stato.getIntValue()));
        }
        return null;
    }

    public final void setMosse(int valore) {
        this.mosse$delegate.setIntValue(valore);
    }

    public final void setZona(Zona nuova) {
        this.zona$delegate.setValue(nuova);
    }

    public enum Zona {
        MENU,
        RIGHE,
        TASTO;
    }

    /**
     * Value pair of a row and a column, equal when both fields match.
     */
    public static final class Esito {
        public final int riga;
        public final int colonna;

        public Esito(int riga, int colonna) {
            this.riga = riga;
            this.colonna = colonna;
        }

        public final int getColonna() {
            return this.colonna;
        }

        public final int getRiga() {
            return this.riga;
        }

        @Override
        public final String toString() {
            return new StringBuilder("Esito(riga=").append(this.riga).append(", colonna=").append(this.colonna).append(")").toString();
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Esito)) {
                return false;
            }
            Esito esito = (Esito) o;
            int riga = esito.riga;
            if (this.riga != riga) {
                return false;
            }
            return this.colonna == esito.colonna;
        }

        @Override
        public final int hashCode() {
            // Example: Esito(1, 2) hashes to 1 * 31 + 2 = 33, and equal Esitos always hash alike.
            return (this.riga * 31) + this.colonna;
        }
    }
}
