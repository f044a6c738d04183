package top.comunicazione.player.android;

import androidx.compose.runtime.NeverEqualPolicy;
import androidx.compose.runtime.ParcelableSnapshotMutableState;
import androidx.compose.runtime.Updater;

public final class XxxFilmStato {
    /**
     * All four values start null and use a never-equal policy. Every write, even of the same
     * value, notifies readers and triggers recomposition.
     */
    public final ParcelableSnapshotMutableState elenco$delegate = Updater.mutableStateOf(null, NeverEqualPolicy.INSTANCE$3);
    public final ParcelableSnapshotMutableState caricando$delegate = Updater.mutableStateOf(null, NeverEqualPolicy.INSTANCE$3);
    public final ParcelableSnapshotMutableState errore$delegate = Updater.mutableStateOf(null, NeverEqualPolicy.INSTANCE$3);
    public final ParcelableSnapshotMutableState subito$delegate = Updater.mutableStateOf(null, NeverEqualPolicy.INSTANCE$3);

    public XxxFilmStato() {
    }
}
