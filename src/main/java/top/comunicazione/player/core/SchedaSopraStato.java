package top.comunicazione.player.core;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.SnapshotStateKt;

// Lo stato della scheda film del sopra.
public final class SchedaSopraStato {
    /** La pagina su cui la scheda è aperta. */
    public Pagina awaiters;
    /** La voce da cui si è aperta, per tornarci alla chiusura. */
    public HomeStato.Voce spareList;
    /** Vera finché la scheda è aperta. */
    public boolean _isOpen;
    private boolean animare;
    /** Il titolo mostrato; null a scheda chiusa. */
    public final MutableState<Titolo> lock = SnapshotStateKt.mutableStateOf(null, SnapshotStateKt.neverEqualPolicy());

    /**
     * All state lives in the fields; the argument is not kept.
     */
    public SchedaSopraStato(int i) {
    }

    public SchedaSopraStato() {
    }

    /** Vera se la scheda è aperta sopra [pagina]. */
    public final boolean aperta(Pagina pagina) {
        return this._isOpen && this.awaiters == pagina;
    }

    public final void apri(Pagina pagina, HomeStato.Voce da, Titolo titolo) {
        this.animare = true;
        this.awaiters = pagina;
        this.spareList = da;
        this._isOpen = true;
        this.lock.setValue(titolo);
    }

    /** La voce da cui si è aperta la scheda. */
    public final HomeStato.Voce getSezione() {
        return this.spareList;
    }

    /** Vera alla prima lettura dopo un'apertura: la scheda si anima una volta sola. */
    public final boolean prendiAnimazione() {
        boolean a = this.animare;
        this.animare = false;
        return a;
    }

    public final void chiudi() {
        this._isOpen = false;
        this.lock.setValue(null);
    }
}
