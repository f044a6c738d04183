/*
 * Tracks which HomeStato.Voce has focus and whether focus is inside a column, as snapshot state
 * starting at DIRETTE and false.
 */
package top.comunicazione.player.core;

import androidx.compose.runtime.SnapshotStateKt;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.SnapshotIntStateKt;

import java.util.List;

public final class GuidaFuoco {
    public final MutableState voce$delegate;
    public final MutableState inColonna$delegate;

    /**
     * A plain field, not snapshot state, so replacing it notifies no reader. Nothing here checks
     * voce against this list.
     */
    public List voci = HomeStato.VOCI_BASE;

    public GuidaFuoco() {
        this.inColonna$delegate = SnapshotStateKt.mutableStateOf(Boolean.FALSE, SnapshotStateKt.neverEqualPolicy());
        this.voce$delegate = SnapshotStateKt.mutableStateOf(HomeStato.Voce.DIRETTE, SnapshotStateKt.neverEqualPolicy());
    }

    public final boolean getInColonna() {
        return ((Boolean) this.inColonna$delegate.getValue()).booleanValue();
    }

    public final void setInColonna(boolean z) {
        this.inColonna$delegate.setValue(Boolean.valueOf(z));
    }

    public final HomeStato.Voce getVoce() {
        return (HomeStato.Voce) this.voce$delegate.getValue();
    }

    public final void setVoce(HomeStato.Voce voce) {
        this.voce$delegate.setValue(voce);
    }
}
