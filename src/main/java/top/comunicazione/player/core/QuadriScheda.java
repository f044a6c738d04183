/*
 * Holds the observable state for a detail screen's two panes: which pane is active, starting at
 * SUPERIORE, the selected tab index, and a change counter, both starting at zero. The tab count is
 * fixed at construction.
 */
package top.comunicazione.player.core;

import androidx.compose.runtime.SnapshotStateKt;
import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.SnapshotIntStateKt;

/**
 * I due quadri di una scheda e la linguetta scelta.
 */
public final class QuadriScheda {
    public final int linguette;

    /** Il quadro attivo, la linguetta scelta e il numero dei cambi. */
    public final MutableState quadro$delegate;
    public final MutableIntState linguetta$delegate;
    public final MutableIntState cambi$delegate;

    public QuadriScheda(int linguette) {
        this.linguette = linguette;
        // neverEqualPolicy notifies readers on every set, even when the same pane is set again.
        quadro$delegate = SnapshotStateKt.mutableStateOf(QuadriScheda.Quadro.SUPERIORE, SnapshotStateKt.neverEqualPolicy());
        linguetta$delegate = SnapshotIntStateKt.mutableIntStateOf(0);
        cambi$delegate = SnapshotIntStateKt.mutableIntStateOf(0);
    }

    public final QuadriScheda.Quadro getQuadro() {
        return (QuadriScheda.Quadro) quadro$delegate.getValue();
    }

    public final void setQuadro(QuadriScheda.Quadro quadro) {
        quadro$delegate.setValue(quadro);
    }

    public final int getLinguetta() {
        return linguetta$delegate.getIntValue();
    }

    /**
     * The index is stored as given, with no check against linguette.
     */
    public final void setLinguetta(int i) {
        linguetta$delegate.setIntValue(i);
    }

    public final int getCambi() {
        return cambi$delegate.getIntValue();
    }

    /**
     * cambi is a plain counter that this class never increments by itself.
     */
    public final void setCambi(int i) {
        cambi$delegate.setIntValue(i);
    }

    /**
     * Quale dei due quadri di una scheda.
     */
    public enum Quadro {
      SUPERIORE,
      INFERIORE;
    }
}
