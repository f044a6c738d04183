package top.comunicazione.player.core;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Il riaggancio di una sorgente caduta.
 *
 * I tentativi sono distanziati da attese crescenti (fino a un minuto); dopo dieci tentativi si arrende.
 */
public final class Riaggancio {
    public final Function0<?> suResa;
    public final Function1<? super Boolean, ?> suRotella;
    public boolean rotella;
    public long ultimaAttesaMs;
    public long prossimoTentativoA;
    public long saneDa;
    public String ultimoMotivo;

    public final Function2<? super Integer, ? super String, ?> suTentativo;

    public boolean sorgenteAperta;

    /** Il momento da cui parte la sorgente: all'apertura o all'ultimo tentativo. */
    public long sorgenteDa;
    public long ultimaPosizione;
    public long ultimaPosizioneNota;

    /**
     * Ignored once chiuso or arreso is set. A drop while a retry is pending only tries to run that
     * retry: it neither reschedules nor counts a new attempt.
     */
    public final void cade(long ora, String motivo) {
        if (!this.chiuso && !this.arreso) {
            if (this.inAttesa) {
                this.esegui(ora);
            } else {
                // After ten attempts, the next drop gives up, hides the spinner and calls suResa
                // once.
                if (this.tentativi >= 10) {
                    this.arreso = true;
                    this.rotella(false);
                    this.suResa.invoke();
                } else {
                    this.inAttesa = true;
                    this.ultimoMotivo = motivo;
                    this.saneDa = 0L;
                    long attesa = 0L;
                    // The first retry is immediate. Later ones wait 5 s doubled each time, with
                    // the shift capped at 4 and the wait at 60 s: 5, 10, 20, 40, then 60 s from
                    // then on.
                    if (this.tentativi + 1 > 1) {
                        attesa = Math.min(5000L << Math.min(this.tentativi - 1, 4), 60000L);
                    }

                    this.ultimaAttesaMs = attesa;
                    this.prossimoTentativoA = ora + attesa;
                    // Runs at once only if the wait is 0. Otherwise esegui must be called again
                    // with a later time.
                    this.esegui(ora);
                }

            }
        }
    }

    /** Un errore che riagganciando non si risolve: si smette di provare finché non arriva una sorgente nuova. */
    public final void errorePermanente() {
        // Unlike the ten-attempt limit in cade, this does not call suResa.
        this.arreso = true;
        this.inAttesa = false;
        this.rotella(false);
    }

    /** Esegue il tentativo in attesa quando ne è arrivato il momento. */
    public final void esegui(long ora) {
        // The attempt is counted only when it actually runs. Progress tracking restarts from ora.
        if (this.inAttesa && !this.chiuso && !this.arreso && ora >= this.prossimoTentativoA) {
            this.inAttesa = false;
            int n = ++this.tentativi;
            this.avanzatoA = ora;
            this.ultimaPosizione = -1L;
            this.saneDa = 0L;
            this.sorgenteDa = ora;
            this.suTentativo.invoke(n, this.ultimoMotivo);
        }
    }

    /** Accende o spegne la rotella, avvisando solo quando cambia. */
    public final void rotella(boolean acceso) {
        if (this.rotella != acceso) {
            this.rotella = acceso;
            this.suRotella.invoke(acceso);
        }
    }

    /** Tutto torna a zero e si ricomincia, senza tenere di quelli passati. */
    public final void sorgenteNuova(long da) {
        // Also clears chiuso and arreso, so retries resume after a close or a permanent error.
        // pausaUtente is left as it is.
        this.chiuso = false;
        this.arreso = false;
        this.tentativi = 0;
        this.inAttesa = false;
        this.ultimaAttesaMs = 0L;
        this.sorgenteDa = da;
        this.sorgenteAperta = true;
        this.partito = false;
        this.ultimaPosizione = -1L;
        this.ultimaPosizioneNota = 0L;
        this.avanzatoA = da;
        this.saneDa = 0L;
        this.prossimoTentativoA = 0L;
        this.rotella(true);
    }

    public boolean pausaUtente;
    public boolean chiuso;
    public boolean partito;
    public boolean inAttesa;
    public boolean arreso;

    public int tentativi;

    public long avanzatoA;

    public Riaggancio(Function2<? super Integer, ? super String, ?> suTentativo, Function0<?> suResa,
            Function1<? super Boolean, ?> suRotella) {
        this.suTentativo = suTentativo;
        this.suResa = suResa;
        this.suRotella = suRotella;
        // -1 is the same value that esegui and sorgenteNuova write into ultimaPosizione.
        ultimaPosizione = -1L;
        ultimoMotivo = "";
    }
}
