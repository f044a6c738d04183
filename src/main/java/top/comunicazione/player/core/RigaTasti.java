package top.comunicazione.player.core;

import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.SnapshotIntStateKt;

import java.util.List;

import kotlin.jvm.functions.Function0;

/**
 * Una riga di voci da scorrere col fuoco: il fuoco è l'indice di una voce.
 */
public final class RigaTasti {
    /** Le voci da scorrere, fornite da chi sta sopra. */
    public final Function0<? extends List<?>> voci;

    /** L'indice della voce col fuoco. */
    public final MutableIntState indice$delegate;

    /**
     * The focus starts at 0 and is not checked against voci here, so an empty row still reports
     * index 0.
     */
    public RigaTasti(Function0<? extends List<?>> voci) {
        this.voci = voci;
        indice$delegate = SnapshotIntStateKt.mutableIntStateOf(0);
    }

    public final int getIndice() {
        return this.indice$delegate.getIntValue();
    }

    public final void setIndice(int i) {
        this.indice$delegate.setIntValue(i);
    }
}
