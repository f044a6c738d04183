package top.comunicazione.player.core;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.SnapshotStateKt;

// Lo stato della squadra aperta sopra una pagina (la sorella di SchedaSopraStato).
public final class SquadraSopraStato {
    /** La pagina su cui la squadra è aperta. */
    public Pagina awaiters;
    /** La voce da cui si è aperta, per tornarci alla chiusura. */
    public HomeStato.Voce spareList;
    /** Vera finché la squadra è aperta. */
    public boolean _isOpen;
    /** Vera quando l'apertura è stata mostrata per intero. */
    public boolean mostrata;
    /** La richiesta della squadra mostrata; null a squadra chiusa. */
    public final MutableState<Object> lock = SnapshotStateKt.mutableStateOf(null, SnapshotStateKt.neverEqualPolicy());

    /** Vera se la squadra è aperta sopra [pagina]. */
    public final boolean aperta(Pagina pagina) {
        return this._isOpen && this.awaiters == pagina;
    }

    public final void apri(Pagina pagina, HomeStato.Voce da, Object richiesta) {
        this.awaiters = pagina;
        this.spareList = da;
        this._isOpen = true;
        this.mostrata = false;
        this.lock.setValue(richiesta);
    }

    public final void chiudi() {
        this._isOpen = false;
        this.mostrata = false;
        this.lock.setValue(null);
    }
}
