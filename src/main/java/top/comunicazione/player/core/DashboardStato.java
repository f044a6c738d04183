/*
 * Holds the dashboard's navigation state as Compose snapshot values, so readers are notified on
 * every write. The state covers the focused Zona, the selected Alto item, two positions (indice
 * and origine) bounded by the tessere count, and three flags that choose the optional top-bar
 * items. getElementiAlto derives the visible items from those flags. riassicuraSubFavoriti should
 * run after tessere shrinks to pull both positions back into range.
 */
package top.comunicazione.player.core;

import androidx.compose.runtime.SnapshotStateKt;
import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.SnapshotIntStateKt;

import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;

/** Lo stato vivo della schermata: zona corrente e indici di posizione. */
public final class DashboardStato {
    /**
     * The setters do not bound indice, origine or tessere. Only riassicuraSubFavoriti brings the
     * positions back under the tessere count.
     */
    public final MutableIntState indice$delegate;
    public final MutableState alto$delegate;
    public final MutableIntState origine$delegate;
    public final MutableState conPuntini$delegate;
    public final MutableState conCerca$delegate;
    public final MutableState conPrivacy$delegate;
    public final MutableIntState tessere$delegate;
    public final MutableState zona$delegate;

    public DashboardStato() {
        this.indice$delegate = SnapshotIntStateKt.mutableIntStateOf(0);
        // neverEqualPolicy makes each set notify readers even when the same value is written
        // again.
        this.alto$delegate = SnapshotStateKt.mutableStateOf(DashboardStato.Alto.AVATAR, SnapshotStateKt.neverEqualPolicy());
        this.origine$delegate = SnapshotIntStateKt.mutableIntStateOf(0);
        this.conPuntini$delegate = SnapshotStateKt.mutableStateOf(Boolean.TRUE, SnapshotStateKt.neverEqualPolicy());
        this.conCerca$delegate = SnapshotStateKt.mutableStateOf(Boolean.TRUE, SnapshotStateKt.neverEqualPolicy());
        this.conPrivacy$delegate = SnapshotStateKt.mutableStateOf(Boolean.FALSE, SnapshotStateKt.neverEqualPolicy());
        this.tessere$delegate = SnapshotIntStateKt.mutableIntStateOf(4);
        this.zona$delegate = SnapshotStateKt.mutableStateOf(DashboardStato.Zona.TESSERE, SnapshotStateKt.neverEqualPolicy());
    }

    public final DashboardStato.Alto getAlto() {
        return (DashboardStato.Alto) this.alto$delegate.getValue();
    }

    /**
     * AVATAR always comes first, then CERCA, PRIVACY and PUNTINI in that fixed order, each one
     * only if its flag is on. With the default flags this gives [AVATAR, CERCA, PUNTINI].
     * CAMBIA_PROFILO is never part of this list. The list is rebuilt on every call, so flag
     * changes show up on the next read.
     */
    public final List<DashboardStato.Alto> getElementiAlto() {
        return CollectionsKt.listOfNotNull(new DashboardStato.Alto[]{DashboardStato.Alto.AVATAR, ((Boolean) this.conCerca$delegate.getValue()).booleanValue() ? DashboardStato.Alto.CERCA : null, ((Boolean) this.conPrivacy$delegate.getValue()).booleanValue() ? DashboardStato.Alto.PRIVACY : null, ((Boolean) this.conPuntini$delegate.getValue()).booleanValue() ? DashboardStato.Alto.PUNTINI : null});
    }

    public final DashboardStato.Zona getZona() {
        return (DashboardStato.Zona) this.zona$delegate.getValue();
    }

    public final void setAlto(DashboardStato.Alto alto) {
        this.alto$delegate.setValue(alto);
    }

    public final int getIndice() {
        return this.indice$delegate.getIntValue();
    }

    public final void setIndice(int i) {
        this.indice$delegate.setIntValue(i);
    }

    public final int getOrigine() {
        return this.origine$delegate.getIntValue();
    }

    public final void setOrigine(int i) {
        this.origine$delegate.setIntValue(i);
    }

    public final int getTessere() {
        return this.tessere$delegate.getIntValue();
    }

    public final void setTessere(int i) {
        this.tessere$delegate.setIntValue(i);
    }

    public final boolean getConPuntini() {
        return ((Boolean) this.conPuntini$delegate.getValue()).booleanValue();
    }

    public final void setConPuntini(boolean z) {
        this.conPuntini$delegate.setValue(Boolean.valueOf(z));
    }

    public final boolean getConCerca() {
        return ((Boolean) this.conCerca$delegate.getValue()).booleanValue();
    }

    public final void setConCerca(boolean z) {
        this.conCerca$delegate.setValue(Boolean.valueOf(z));
    }

    public final boolean getConPrivacy() {
        return ((Boolean) this.conPrivacy$delegate.getValue()).booleanValue();
    }

    public final void setConPrivacy(boolean z) {
        this.conPrivacy$delegate.setValue(Boolean.valueOf(z));
    }

    public final void setZona(DashboardStato.Zona zona) {
        this.zona$delegate.setValue(zona);
    }

    /** Le linguette della dashboard: le tessere più una. */
    public int maxLinguette = 5;

    /** I nomi delle pagine delle tessere mostrate. */
    public Set<String> linguetteAttive = SetsKt.emptySet();

    /** Rimette indice e origine dentro le tessere, dopo che le tessere cambiano. */
    public final void riassicuraSubFavoriti() {
        // With tessere 4, ultima is 3, so an indice of 6 becomes 3. With tessere 0 the floor keeps
        // ultima at 0 instead of -1. Values below 0 are left unchanged.
        int ultima = Math.max(0, getTessere() - 1);
        if (getIndice() > ultima) setIndice(ultima);
        if (getOrigine() > ultima) setOrigine(ultima);
    }

    /** Le voci della barra in alto. */
    public enum Alto {
        AVATAR,
        CAMBIA_PROFILO,
        CERCA,
        PRIVACY,
        PUNTINI
    }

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
     * The initial value is TESSERE; getZona and setZona switch between the two constants.
     */
    public enum Zona {
        TESSERE,
        ALTO
    }
}
