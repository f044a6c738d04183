package top.comunicazione.player.core;

import androidx.compose.runtime.ParcelableSnapshotMutableIntState;
import androidx.compose.runtime.Updater;

import top.comunicazione.player.android.PaginaVodKt$$ExternalSyntheticLambda1;

/**
 * Una riga di voci da scorrere col fuoco: il fuoco è l'indice di una voce.
 */
public final class RigaTasti {
    /** Le voci da scorrere, fornite da chi sta sopra. */
    public final PaginaVodKt$$ExternalSyntheticLambda1 voci;

    /** L'indice della voce col fuoco. */
    public final ParcelableSnapshotMutableIntState indice$delegate;

    /**
     * The focus starts at 0 and is not checked against voci here, so an empty row still reports
     * index 0.
     */
    public RigaTasti(PaginaVodKt$$ExternalSyntheticLambda1 voci) {
        this.voci = voci;
        indice$delegate = Updater.mutableIntStateOf(0);
    }
}
