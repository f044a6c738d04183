package top.comunicazione.player.core;

import androidx.compose.runtime.SnapshotStateKt;
import androidx.compose.runtime.SnapshotMutationPolicy;
import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.SnapshotIntStateKt;

import java.util.Collection;
import java.util.List;

import kotlin.KotlinNothingValueException;
import kotlin.ranges.RangesKt;
import kotlin.collections.CollectionsKt;

// Stato della scheda film a tema moderno: la zona a fuoco, le pillole, i pannelli
//  (correlati / episodi) e il modale delle versioni.
public final class SchedaModernoStato {
    public final MutableIntState correlato;
    public final MutableState frecciaEpisodio;
    public final MutableIntState pillola;

    public boolean frecceEpisodi;

    public boolean daEpisodio;

    public int nCorrelati;

    public int nQualita;

    public boolean entrato;

    public int nVoci;

    public int nVersioni;

    public int voceSezione;

    // Il numero di episodi di ogni stagione.
    public Object episodiPerStagione;
    public final MutableIntState voceMenu;
    public final MutableIntState stagione;
    public final MutableIntState episodio;
    public final MutableIntState tramaScorsa;
    public final MutableState zona;

    // Le pillole visibili della riga.
    public Object pillole;

    /**
     * -1 means no version has focus; ok() treats any negative value as "no modal open".
     */
    public final MutableIntState versioneFuoco = SnapshotIntStateKt.mutableIntStateOf(-1);
    public final MutableState modale;
    public final MutableIntState mosse;

    public SchedaModernoStato() {
        SnapshotMutationPolicy neverEqualPolicy = SnapshotStateKt.neverEqualPolicy();
        // NeverEqualPolicy: writing the same value still notifies readers.
        this.modale = SnapshotStateKt.mutableStateOf(Modale.NESSUNA, neverEqualPolicy);
        this.zona = SnapshotStateKt.mutableStateOf(Zona.PILLOLE, neverEqualPolicy); // all'apertura: le pillole
        this.frecciaEpisodio = SnapshotStateKt.mutableStateOf(Boolean.FALSE, neverEqualPolicy);
        this.pillola = SnapshotIntStateKt.mutableIntStateOf(0);
        this.correlato = SnapshotIntStateKt.mutableIntStateOf(0);
        this.stagione = SnapshotIntStateKt.mutableIntStateOf(0);
        this.episodio = SnapshotIntStateKt.mutableIntStateOf(0);
        this.voceMenu = SnapshotIntStateKt.mutableIntStateOf(0);
        this.tramaScorsa = SnapshotIntStateKt.mutableIntStateOf(0);
        this.mosse = SnapshotIntStateKt.mutableIntStateOf(0);
        List emptyList = CollectionsKt.emptyList();
        this.pillole = emptyList;
        this.episodiPerStagione = emptyList;
    }

    /**
     * mosse is bumped on every close, so anything watching it sees a new value even when nothing
     * else changes.
     */
    public final void chiudiVersioni() {
        setVersioneFuoco(-1);
        this.modale.setValue(Modale.NESSUNA);
        setMosse(this.mosse.getIntValue() + 1);
    }

    /**
     * Only the CORRELATI and EPISODI pills open a panel. An index with no pill gives null and does
     * nothing.
     */
    public final void entraNelPannello() {
        List list = (List) this.pillole;
        Pillola pillola = (Pillola) CollectionsKt.getOrNull(list, this.pillola.getIntValue());
        if (pillola == Pillola.CORRELATI) {
            // With no related items focus stays on the pills.
            if (this.nCorrelati > 0) {
                setZona(Zona.CORRELATI);
                setCorrelato(0);
            }
        } else if (pillola == Pillola.EPISODI) {
            if (episodi(this.stagione.getIntValue()) > 0) {
                setZona(Zona.EPISODI);
            } else if (!((Collection) this.episodiPerStagione).isEmpty()) {
                setZona(Zona.STAGIONI); // la stagione scelta è vuota: si va alle stagioni
            }
        }
    }

    /**
     * A season index out of range counts as 0 episodes instead of throwing.
     */
    public final int episodi(int i) {
        Integer num = (Integer) CollectionsKt.getOrNull((List) this.episodiPerStagione, i);
        return num != null ? num.intValue() : 0;
    }

    /**
     * A panel shows either when focus is inside it or when the pills have its pill under focus.
     */
    public final Pannello getPannello() {
        return (getZona() == Zona.CORRELATI || (getZona() == Zona.PILLOLE && ((Pillola) CollectionsKt.getOrNull((List) this.pillole, this.pillola.getIntValue())) == Pillola.CORRELATI)) ? Pannello.CORRELATI : (getZona() == Zona.STAGIONI || getZona() == Zona.EPISODI || (getZona() == Zona.PILLOLE && ((Pillola) CollectionsKt.getOrNull((List) this.pillole, this.pillola.getIntValue())) == Pillola.EPISODI)) ? Pannello.EPISODI : Pannello.NESSUNO;
    }

    public final int getVersioneFuoco() {
        return this.versioneFuoco.getIntValue();
    }

    public final Zona getZona() {
        return (Zona) this.zona.getValue();
    }

    public final Esito ok() {
        // Un modale vince sulla zona (è sopra).
        if (this.versioneFuoco.getIntValue() < 0) {
            switch (getZona()) {
                case STAGIONI:
                    // OK on a season enters its episodes only if there are any; the result is
                    // NIENTE either way.
                    if (episodi(this.stagione.getIntValue()) > 0) {
                        setZona(Zona.EPISODI);
                    }
                    return Esito.NIENTE;
                case TRAMA:
                    return Esito.NIENTE;
                case PILLOLE:
                    Pillola pillola = (Pillola) CollectionsKt.getOrNull((List) this.pillole, this.pillola.getIntValue());
                    if (pillola == null) {
                        return Esito.NIENTE;
                    }
                    switch (pillola) {
                        case PREFERITI:
                            return Esito.PREFERITI;
                        case GUARDA:
                            return Esito.GUARDA;
                        case TRAILER:
                            return Esito.TRAILER;
                        case VERSIONE:
                            return Esito.VERSIONE;
                        case SCARICA:
                            return Esito.SCARICA;
                        case CORRELATI:
                        case EPISODI:
                            entraNelPannello();
                            return Esito.NIENTE;
                        default:
                            throw new KotlinNothingValueException();
                    }
                case CORRELATI:
                    return this.nCorrelati > 0 ? Esito.CORRELATO : Esito.NIENTE;
                case MENU:
                    return Esito.VOCE_MENU;
                case EPISODI:
                    // An empty season gives NIENTE. Otherwise frecciaEpisodio picks download over
                    // play.
                    return episodi(this.stagione.getIntValue()) == 0 ? Esito.NIENTE : ((Boolean) this.frecciaEpisodio.getValue()).booleanValue() ? Esito.SCARICA_EPISODIO : Esito.EPISODIO;
                default:
                    throw new KotlinNothingValueException();
            }
        } else {
            // Any modal value other than QUALITA, NESSUNA included, yields VERSIONE_SCELTA here.
            return this.modale.getValue() == Modale.QUALITA ? Esito.QUALITA_SCELTA : Esito.VERSIONE_SCELTA;
        }
    }

    public final void setCorrelato(int i) {
        this.correlato.setIntValue(i);
    }

    public final void setEpisodio(int i) {
        this.episodio.setIntValue(i);
    }

    public final void setFrecciaEpisodio(boolean z) {
        this.frecciaEpisodio.setValue(Boolean.valueOf(z));
    }

    public final void setMosse(int i) {
        this.mosse.setIntValue(i);
    }

    public final void setPillola(int i) {
        this.pillola.setIntValue(i);
    }

    public final void setVersioneFuoco(int i) {
        this.versioneFuoco.setIntValue(i);
    }

    public final void setZona(Zona zona) {
        this.zona.setValue(zona);
    }

    /**
     * The arrow is cleared first, so a tap always means play. The season is clamped to 0..n-1 (0
     * when there are none), then the episode is clamped to that season's count. With 3 seasons and
     * 4 episodes in the last, (5, 9) gives season 2, episode 3.
     */
    public final void toccaEpisodio(int indiceStagione, int indiceEpisodio) {
        setFrecciaEpisodio(false);
        int size = ((List) this.episodiPerStagione).size() - 1;
        if (size < 0) {
            size = 0;
        }
        int coerceIn = RangesKt.coerceIn(indiceStagione, 0, size);
        MutableIntState statoStagione = this.stagione;
        statoStagione.setIntValue(coerceIn);
        setZona(Zona.EPISODI);
        int episodi = episodi(statoStagione.getIntValue()) - 1;
        setEpisodio(RangesKt.coerceIn(indiceEpisodio, 0, episodi >= 0 ? episodi : 0));
        // Bumped so a tap is seen as a move even if it lands on the same episode.
        setMosse(this.mosse.getIntValue() + 1);
    }

    public enum Esito {
        NIENTE, VOCE_MENU, PREFERITI, GUARDA, TRAILER, CORRELATO, EPISODIO, VERSIONE, VERSIONE_SCELTA, QUALITA_SCELTA, SCARICA, SCARICA_EPISODIO;
    }

    public enum Modale { NESSUNA, VERSIONI, QUALITA; }

    public enum Pannello { NESSUNO, CORRELATI, EPISODI; }

    // La riga delle pillole.
    public enum Pillola { PREFERITI, GUARDA, VERSIONE, TRAILER, EPISODI, CORRELATI, SCARICA; }

    public enum Zona { MENU, PILLOLE, TRAMA, CORRELATI, STAGIONI, EPISODI; }
}
