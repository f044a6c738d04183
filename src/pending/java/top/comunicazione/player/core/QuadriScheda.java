package top.comunicazione.player.core;

import androidx.compose.runtime.NeverEqualPolicy;
import androidx.compose.runtime.ParcelableSnapshotMutableIntState;
import androidx.compose.runtime.ParcelableSnapshotMutableState;
import androidx.compose.runtime.Updater;

/**
 * I due quadri di una scheda e la linguetta scelta.
 */
public final class QuadriScheda {
    public final int linguette;

    /** Il quadro attivo, la linguetta scelta e il numero dei cambi. */
    public final ParcelableSnapshotMutableState quadro$delegate;
    public final ParcelableSnapshotMutableIntState linguetta$delegate;
    public final ParcelableSnapshotMutableIntState cambi$delegate;

    /**
     * linguetta and cambi start at 0. This class never checks linguetta against linguette.
     */
    public QuadriScheda(int linguette) {
        this.linguette = linguette;
        // Starts on SUPERIORE. Setting the same quad again still notifies, because of
        // NeverEqualPolicy.
        quadro$delegate = Updater.mutableStateOf(QuadriScheda.Quadro.SUPERIORE, NeverEqualPolicy.INSTANCE$3);
        linguetta$delegate = Updater.mutableIntStateOf(0);
        cambi$delegate = Updater.mutableIntStateOf(0);
    }

    public final QuadriScheda.Quadro getQuadro() {
        return (QuadriScheda.Quadro) quadro$delegate.getValue();
    }

    /**
     * Quale dei due quadri di una scheda.
     */
    public enum Quadro {
      SUPERIORE,
      INFERIORE;
    }
}
