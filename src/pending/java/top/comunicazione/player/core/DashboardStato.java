package top.comunicazione.player.core;

import androidx.compose.runtime.NeverEqualPolicy;
import androidx.compose.runtime.ParcelableSnapshotMutableIntState;
import androidx.compose.runtime.ParcelableSnapshotMutableState;
import androidx.compose.runtime.Updater;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt__CollectionsKt;

/** Lo stato vivo della schermata: zona corrente e indici di posizione. */
public final class DashboardStato {
    public final ParcelableSnapshotMutableIntState indice$delegate;
    public final ParcelableSnapshotMutableState alto$delegate;
    public final ParcelableSnapshotMutableIntState origine$delegate;
    public final ParcelableSnapshotMutableState conPuntini$delegate;
    public final ParcelableSnapshotMutableState conCerca$delegate;
    public final ParcelableSnapshotMutableState conPrivacy$delegate;
    public final ParcelableSnapshotMutableIntState tessere$delegate;
    public final ParcelableSnapshotMutableState zona$delegate;

    /**
     * Starting values: TESSERE zone, AVATAR selected, origin and index 0, tessere 4. Search and
     * dots are on, privacy is off.
     */
    public DashboardStato() {
        this.indice$delegate = Updater.mutableIntStateOf(0);
        this.alto$delegate = Updater.mutableStateOf(DashboardStato.Alto.AVATAR, NeverEqualPolicy.INSTANCE$3);
        this.origine$delegate = Updater.mutableIntStateOf(0);
        this.conPuntini$delegate = Updater.mutableStateOf(Boolean.TRUE, NeverEqualPolicy.INSTANCE$3);
        this.conCerca$delegate = Updater.mutableStateOf(Boolean.TRUE, NeverEqualPolicy.INSTANCE$3);
        this.conPrivacy$delegate = Updater.mutableStateOf(Boolean.FALSE, NeverEqualPolicy.INSTANCE$3);
        this.tessere$delegate = Updater.mutableIntStateOf(4);
        this.zona$delegate = Updater.mutableStateOf(DashboardStato.Zona.TESSERE, NeverEqualPolicy.INSTANCE$3);
    }

    public final DashboardStato.Alto getAlto() {
        return (DashboardStato.Alto) this.alto$delegate.getValue();
    }

    /**
     * A new list on every call, always in the order AVATAR, CERCA, PRIVACY, PUNTINI. Disabled
     * entries are dropped, and CAMBIA_PROFILO never appears. With the defaults it gives [AVATAR,
     * CERCA, PUNTINI].
     */
    public final ArrayList getElementiAlto() {
        return CollectionsKt__CollectionsKt.listOfNotNull(new DashboardStato.Alto[]{DashboardStato.Alto.AVATAR, ((Boolean) this.conCerca$delegate.getValue()).booleanValue() ? DashboardStato.Alto.CERCA : null, ((Boolean) this.conPrivacy$delegate.getValue()).booleanValue() ? DashboardStato.Alto.PRIVACY : null, ((Boolean) this.conPuntini$delegate.getValue()).booleanValue() ? DashboardStato.Alto.PUNTINI : null});
    }

    public final DashboardStato.Zona getZona() {
        return (DashboardStato.Zona) this.zona$delegate.getValue();
    }

    /**
     * Not checked against getElementiAlto, so alto can hold an entry that is not listed.
     */
    public final void setAlto(DashboardStato.Alto alto) {
        this.alto$delegate.setValue(alto);
    }

    /** Le voci della barra in alto. */
    public enum Alto {
        AVATAR,
        /**
         * Never put into getElementiAlto's list.
         */
        CAMBIA_PROFILO,
        CERCA,
        PRIVACY,
        PUNTINI
    }

    /**
     * Declaration order fixes the ordinals; reordering changes them.
     */
    public enum Esito {
        NIENTE,
        APRI_TESSERA,
        APRI_PROFILI,
        APRI_IMPOSTAZIONI,
        ESCI,
        APRI_CERCA,
        COMMUTA_PRIVACY
    }

    /**
     * TESSERE is the zone DashboardStato starts in.
     */
    public enum Zona {
        TESSERE,
        ALTO
    }
}
