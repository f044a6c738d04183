package top.comunicazione.player.core;

import androidx.compose.runtime.NeverEqualPolicy;
import androidx.compose.runtime.ParcelableSnapshotMutableState;
import androidx.compose.runtime.Updater;

import java.util.List;

/**
 * Starts on DIRETTE and outside the column.
 */
public final class GuidaFuoco {
    public final ParcelableSnapshotMutableState voce$delegate;
    public final ParcelableSnapshotMutableState inColonna$delegate;

    /**
     * Points at the HomeStato.VOCI_BASE list itself until it is reassigned.
     */
    public List voci = HomeStato.VOCI_BASE;

    public GuidaFuoco() {
        this.inColonna$delegate = Updater.mutableStateOf(Boolean.FALSE, NeverEqualPolicy.INSTANCE$3);
        this.voce$delegate = Updater.mutableStateOf(HomeStato$Voce.DIRETTE, NeverEqualPolicy.INSTANCE$3);
    }

    public final boolean getInColonna() {
        return ((Boolean) this.inColonna$delegate.getValue()).booleanValue();
    }
}
