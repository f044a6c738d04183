package top.comunicazione.player.core;

import androidx.compose.runtime.NeverEqualPolicy;
import androidx.compose.runtime.ParcelableSnapshotMutableIntState;
import androidx.compose.runtime.ParcelableSnapshotMutableState;
import androidx.compose.runtime.Updater;

import top.comunicazione.player.android.PaginaVodKt$$ExternalSyntheticLambda63;
import top.comunicazione.player.android.SchedaModernoKt$$ExternalSyntheticLambda12;

/**
 * Focus state for a screen with the zones GRUPPI and GRIGLIA. It starts in GRUPPI with group and
 * index both at 0.
 */
public final class AvatarStato {
    public final int gruppi;
    public final SchedaModernoKt$$ExternalSyntheticLambda12 avatar;
    public final PaginaVodKt$$ExternalSyntheticLambda63 colonne;
    /**
     * With the never-equal policy, writing the same zone again still notifies readers.
     */
    public final ParcelableSnapshotMutableState zona$delegate = Updater.mutableStateOf(AvatarStato.Zona.GRUPPI, NeverEqualPolicy.INSTANCE$3);
    public final ParcelableSnapshotMutableIntState gruppo$delegate = Updater.mutableIntStateOf(0);
    public final ParcelableSnapshotMutableIntState indice$delegate = Updater.mutableIntStateOf(0);

    public AvatarStato(int gruppi, SchedaModernoKt$$ExternalSyntheticLambda12 avatar, PaginaVodKt$$ExternalSyntheticLambda63 colonne) {
        this.gruppi = gruppi;
        this.avatar = avatar;
        this.colonne = colonne;
    }

    public final AvatarStato.Zona getZona() {
        return ((AvatarStato.Zona) this.zona$delegate.getValue());
    }

    /**
     * Stores i as given, with no bounds check against the group's size.
     */
    public final void setIndice(int i) {
        this.indice$delegate.setIntValue(i);
    }

    /**
     * GRUPPI is the zone AvatarStato starts in.
     */
    public enum Zona {
        GRUPPI,
        GRIGLIA
    }
}
