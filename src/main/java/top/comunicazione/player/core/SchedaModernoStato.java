/*
 * Holds focus and selection for a modern-themed title sheet: the focused zone, the focused pill in
 * the visible pill row, the related and episode panels, and the versions/quality modal. Most
 * values are Compose snapshot state, so readers recompose when they change. Plain fields such as
 * pillole, episodiPerStagione and nCorrelati are set from outside and consulted when focus moves.
 * ok() turns the current focus into an Esito for the caller to act on, and the modal takes
 * priority whenever versioneFuoco is non-negative. entraNelPannello and toccaEpisodio move focus
 * into panels and clamp indices to the known counts.
 */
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
    public final MutableIntState correlato$delegate;
    /**
     * In the EPISODI zone this decides whether ok() reports SCARICA_EPISODIO rather than EPISODIO.
     */
    public final MutableState frecciaEpisodio$delegate;
    /**
     * Index into the pillole list, not into the Pillola constants; reads go through getOrNull, so
     * an index past the list gives null.
     */
    public final MutableIntState pillola$delegate;

    public boolean frecceEpisodi;

    public boolean daEpisodio;

    /**
     * When 0, entraNelPannello does not enter the related panel and ok() in CORRELATI returns
     * NIENTE.
     */
    public int nCorrelati;

    public int nQualita;

    public boolean entrato;

    public int nVoci;

    public int nVersioni;

    public int voceSezione;

    // Il numero di episodi di ogni stagione.
    public List episodiPerStagione;
    public final MutableIntState voceMenu$delegate;
    public final MutableIntState stagione$delegate;
    public final MutableIntState episodio$delegate;
    public final MutableIntState tramaScorsa$delegate;
    public final MutableState zona$delegate;

    // Le pillole visibili della riga.
    public List pillole;

    /**
     * Starts at -1; ok() treats any negative value as "no modal open", looking at this field
     * rather than at modale.
     */
    public final MutableIntState versioneFuoco$delegate = SnapshotIntStateKt.mutableIntStateOf(-1);
    public final MutableState modale$delegate;
    /**
     * A counter bumped by chiudiVersioni and toccaEpisodio; only the fact that it changes matters,
     * not its value.
     */
    public final MutableIntState mosse$delegate;

    public SchedaModernoStato() {
        SnapshotMutationPolicy neverEqualPolicy = SnapshotStateKt.neverEqualPolicy();
        this.modale$delegate = SnapshotStateKt.mutableStateOf(Modale.NESSUNA, neverEqualPolicy);
        this.zona$delegate = SnapshotStateKt.mutableStateOf(Zona.PILLOLE, neverEqualPolicy); // all'apertura: le pillole
        this.frecciaEpisodio$delegate = SnapshotStateKt.mutableStateOf(Boolean.FALSE, neverEqualPolicy);
        this.pillola$delegate = SnapshotIntStateKt.mutableIntStateOf(0);
        this.correlato$delegate = SnapshotIntStateKt.mutableIntStateOf(0);
        this.stagione$delegate = SnapshotIntStateKt.mutableIntStateOf(0);
        this.episodio$delegate = SnapshotIntStateKt.mutableIntStateOf(0);
        this.voceMenu$delegate = SnapshotIntStateKt.mutableIntStateOf(0);
        this.tramaScorsa$delegate = SnapshotIntStateKt.mutableIntStateOf(0);
        this.mosse$delegate = SnapshotIntStateKt.mutableIntStateOf(0);
        // Both fields start as the same immutable Kotlin empty list, so adding to it would throw;
        // new contents come from assigning new lists.
        List emptyList = CollectionsKt.emptyList();
        this.pillole = emptyList;
        this.episodiPerStagione = emptyList;
    }

    /**
     * Setting the focus back to -1 makes ok() return to zone handling; the modal is then cleared
     * and mosse bumped.
     */
    public final void chiudiVersioni() {
        setVersioneFuoco(-1);
        this.modale$delegate.setValue(Modale.NESSUNA);
        setMosse(this.mosse$delegate.getIntValue() + 1);
    }

    /**
     * Acts only when the focused pill is CORRELATI or EPISODI; for any other pill, or an index
     * past pillole, nothing changes. CORRELATI is entered at its first item, only if nCorrelati >
     * 0. EPISODI goes to the episode list if the current season has episodes, else to the season
     * list if any seasons exist, else stays put. The episode index is not reset here.
     */
    public final void entraNelPannello() {
        List list = (List) this.pillole;
        Pillola pillola = (Pillola) CollectionsKt.getOrNull(list, this.pillola$delegate.getIntValue());
        if (pillola == Pillola.CORRELATI) {
            if (this.nCorrelati > 0) {
                setZona(Zona.CORRELATI);
                setCorrelato(0);
            }
        } else if (pillola == Pillola.EPISODI) {
            if (episodi(this.stagione$delegate.getIntValue()) > 0) {
                setZona(Zona.EPISODI);
            } else if (!((Collection) this.episodiPerStagione).isEmpty()) {
                setZona(Zona.STAGIONI); // la stagione scelta è vuota: si va alle stagioni
            }
        }
    }

    /**
     * An index outside the list, negative included, gives 0 episodes, because getOrNull returns
     * null there.
     */
    public final int episodi(int i) {
        Integer num = (Integer) CollectionsKt.getOrNull((List) this.episodiPerStagione, i);
        return num != null ? num.intValue() : 0;
    }

    /**
     * CORRELATI while inside that panel or while its pill is focused in PILLOLE. EPISODI while in
     * STAGIONI or EPISODI, or while that pill is focused. Otherwise NESSUNO. So a panel already
     * shows while its pill only has focus.
     */
    public final Pannello getPannello() {
        return (getZona() == Zona.CORRELATI || (getZona() == Zona.PILLOLE && ((Pillola) CollectionsKt.getOrNull((List) this.pillole, this.pillola$delegate.getIntValue())) == Pillola.CORRELATI)) ? Pannello.CORRELATI : (getZona() == Zona.STAGIONI || getZona() == Zona.EPISODI || (getZona() == Zona.PILLOLE && ((Pillola) CollectionsKt.getOrNull((List) this.pillole, this.pillola$delegate.getIntValue())) == Pillola.EPISODI)) ? Pannello.EPISODI : Pannello.NESSUNO;
    }

    public final int getVersioneFuoco() {
        return this.versioneFuoco$delegate.getIntValue();
    }

    public final Zona getZona() {
        return (Zona) this.zona$delegate.getValue();
    }

    public final Esito ok() {
        // Un modale vince sulla zona (è sopra).
        if (this.versioneFuoco$delegate.getIntValue() < 0) {
            switch (getZona()) {
                case STAGIONI:
                    // Confirming a season enters its episodes only when it has some; either way
                    // the caller gets NIENTE, since the move is handled here.
                    if (episodi(this.stagione$delegate.getIntValue()) > 0) {
                        setZona(Zona.EPISODI);
                    }
                    return Esito.NIENTE;
                case TRAMA:
                    return Esito.NIENTE;
                case PILLOLE:
                    Pillola pillola = (Pillola) CollectionsKt.getOrNull((List) this.pillole, this.pillola$delegate.getIntValue());
                    // The pill index can point past the visible pills; confirming then does
                    // nothing.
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
                        // Entering a panel only moves focus here, so the caller is told NIENTE.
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
                    // An empty season gives NIENTE; otherwise frecciaEpisodio chooses between
                    // download and play.
                    return episodi(this.stagione$delegate.getIntValue()) == 0 ? Esito.NIENTE : ((Boolean) this.frecciaEpisodio$delegate.getValue()).booleanValue() ? Esito.SCARICA_EPISODIO : Esito.EPISODIO;
                default:
                    throw new KotlinNothingValueException();
            }
        } else {
            // QUALITA gives QUALITA_SCELTA and any other modal value gives VERSIONE_SCELTA; the
            // chosen row stays in versioneFuoco.
            return this.modale$delegate.getValue() == Modale.QUALITA ? Esito.QUALITA_SCELTA : Esito.VERSIONE_SCELTA;
        }
    }

    public final int getCorrelato() {
        return this.correlato$delegate.getIntValue();
    }

    public final boolean getFrecciaEpisodio() {
        return ((Boolean) this.frecciaEpisodio$delegate.getValue()).booleanValue();
    }

    public final int getPillola() {
        return this.pillola$delegate.getIntValue();
    }

    public final int getVoceMenu() {
        return this.voceMenu$delegate.getIntValue();
    }

    public final void setVoceMenu(int i) {
        this.voceMenu$delegate.setIntValue(i);
    }

    public final int getStagione() {
        return this.stagione$delegate.getIntValue();
    }

    public final void setStagione(int i) {
        this.stagione$delegate.setIntValue(i);
    }

    public final int getEpisodio() {
        return this.episodio$delegate.getIntValue();
    }

    public final int getTramaScorsa() {
        return this.tramaScorsa$delegate.getIntValue();
    }

    public final void setTramaScorsa(int i) {
        this.tramaScorsa$delegate.setIntValue(i);
    }

    public final Modale getModale() {
        return (Modale) this.modale$delegate.getValue();
    }

    public final void setModale(Modale modale) {
        this.modale$delegate.setValue(modale);
    }

    public final int getMosse() {
        return this.mosse$delegate.getIntValue();
    }

    public final void setCorrelato(int i) {
        this.correlato$delegate.setIntValue(i);
    }

    public final void setEpisodio(int i) {
        this.episodio$delegate.setIntValue(i);
    }

    public final void setFrecciaEpisodio(boolean z) {
        this.frecciaEpisodio$delegate.setValue(Boolean.valueOf(z));
    }

    public final void setMosse(int i) {
        this.mosse$delegate.setIntValue(i);
    }

    public final void setPillola(int i) {
        this.pillola$delegate.setIntValue(i);
    }

    public final void setVersioneFuoco(int i) {
        this.versioneFuoco$delegate.setIntValue(i);
    }

    public final void setZona(Zona zona) {
        this.zona$delegate.setValue(zona);
    }

    /** Un tocco su una riga del modale: il fuoco va lì, poi ok() la sceglie. */
    public final void scegli(int indice) {
        setVersioneFuoco(indice);
    }

    /**
     * Clears frecciaEpisodio, so the touch means play, then clamps both indices in order: the
     * season first, then the episode against that season's count. Example: episodiPerStagione [5,
     * 0] and toccaEpisodio(3, 9) give season 1 and, because it is empty, episode 0. With [5], (0,
     * 9) gives episode 4.
     */
    public final void toccaEpisodio(int indiceStagione, int indiceEpisodio) {
        setFrecciaEpisodio(false);
        int size = ((List) this.episodiPerStagione).size() - 1;
        // With no seasons the bound would be -1; the floor keeps coerceIn valid and gives season
        // 0.
        if (size < 0) {
            size = 0;
        }
        int coerceIn = RangesKt.coerceIn(indiceStagione, 0, size);
        MutableIntState statoStagione = this.stagione$delegate;
        statoStagione.setIntValue(coerceIn);
        setZona(Zona.EPISODI);
        int episodi = episodi(statoStagione.getIntValue()) - 1;
        setEpisodio(RangesKt.coerceIn(indiceEpisodio, 0, episodi >= 0 ? episodi : 0));
        setMosse(this.mosse$delegate.getIntValue() + 1);
    }

    /**
     * The results ok() returns for the caller to carry out; NIENTE means the move, if any, was
     * handled here.
     */
    public enum Esito {
        NIENTE, VOCE_MENU, PREFERITI, GUARDA, TRAILER, CORRELATO, EPISODIO, VERSIONE, VERSIONE_SCELTA, QUALITA_SCELTA, SCARICA, SCARICA_EPISODIO;
    }

    public enum Modale { NESSUNA, VERSIONI, QUALITA; }

    public enum Pannello { NESSUNO, CORRELATI, EPISODI; }

    // La riga delle pillole.
    public enum Pillola { PREFERITI, GUARDA, VERSIONE, TRAILER, EPISODI, CORRELATI, SCARICA; }

    /**
     * PILLOLE is the zone focused when the sheet opens.
     */
    public enum Zona { MENU, PILLOLE, TRAMA, CORRELATI, STAGIONI, EPISODI; }
}
