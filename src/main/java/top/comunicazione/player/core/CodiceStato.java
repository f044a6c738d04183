/*
 * Keeps the focused Zona and whether writing is active as Compose snapshot state. avanti moves
 * focus on after an entry is confirmed. Both values use neverEqualPolicy, so every write counts as
 * a change even when the value is the same.
 */
package top.comunicazione.player.core;

import androidx.compose.runtime.SnapshotStateKt;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.SnapshotIntStateKt;

import kotlin.jvm.functions.Function0;

public final class CodiceStato {
    public final MutableState zona$delegate;
    public final MutableState scrittura$delegate;

    public CodiceStato(Function0 accedi) {
        this.zona$delegate = SnapshotStateKt.mutableStateOf(CodiceStato.Zona.UTENTE, SnapshotStateKt.neverEqualPolicy());
        this.scrittura$delegate = SnapshotStateKt.mutableStateOf(Boolean.FALSE, SnapshotStateKt.neverEqualPolicy());
    }

    public final boolean getScrittura() {
        return ((Boolean) this.scrittura$delegate.getValue()).booleanValue();
    }

    public final CodiceStato.Zona getZona() {
        return (CodiceStato.Zona) this.zona$delegate.getValue();
    }

    /**
     * Does nothing unless writing is active, so a second call straight after the first has no
     * effect. Writing is cleared before the zone moves, so from PASSWORD the zone becomes ACCEDI.
     */
    public final void avanti() {
        if (!getScrittura()) {
            return;
        }
        this.scrittura$delegate.setValue(Boolean.FALSE);
        // Dall'utente si passa alla password, da ogni altra zona ad "accedi".
        if (getZona().ordinal() == 0) {
            setZona(CodiceStato.Zona.PASSWORD);
        } else {
            setZona(CodiceStato.Zona.ACCEDI);
        }
    }

    public final void setZona(CodiceStato.Zona zona) {
        this.zona$delegate.setValue(zona);
    }

    public final void setScrittura(boolean z) {
        this.scrittura$delegate.setValue(Boolean.valueOf(z));
    }

    /** Scrittura chiusa senza conferma: la tastiera si chiude, la zona resta. */
    public final void fine() {
        setScrittura(false);
    }

    /**
     * Shares several names with CodiceStato.Zona but is a separate type.
     */
    public enum Azione {
        NIENTE,
        SCRIVI,
        PRIVACY,
        ACCEDI,
        ESCI
    }

    /**
     * avanti tests for UTENTE by ordinal 0, so reordering these constants changes where focus goes
     * from each zone.
     */
    public enum Zona {
        UTENTE,
        PASSWORD,
        PRIVACY,
        ACCEDI,
        ESCI
    }
}
