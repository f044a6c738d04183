/*
 * Keeps the Compose state for the PIN of an existing profile: whether the box is shown, whether
 * editing is on, and the PIN tied to the chosen option, each read and written through plain
 * getters and setters. Dopo and Ok name possible follow-up steps, and PinNuovo wraps a profile
 * draft together with two fixed flags.
 */
package top.comunicazione.player.core;

import androidx.compose.runtime.SnapshotStateKt;
import androidx.compose.runtime.SnapshotMutationPolicy;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.SnapshotIntStateKt;

import java.util.List;

import kotlin.collections.ArraysKt;

/**
 * Lo stato del PIN di un profilo che già c'è.
 */
public final class PinDelProfilo {
    /** Le scelte offerte, in questo ordine. */
    public static final List SCELTE = ArraysKt.asList(new String[] {"modifica", "togli", "annulla"});
    public final MutableState riquadro$delegate;
    public final MutableState modifica$delegate;
    public final MutableState pinAllaScelta$delegate;

    public PinDelProfilo() {
        Boolean no = Boolean.FALSE;
        // neverEqualPolicy makes every set notify observers even when the value is unchanged, so
        // setting false twice still triggers recomposition.
        SnapshotMutationPolicy policy = SnapshotStateKt.neverEqualPolicy();
        riquadro$delegate = SnapshotStateKt.mutableStateOf(no, policy);
        modifica$delegate = SnapshotStateKt.mutableStateOf(no, policy);
        // Starts null, so getPinAllaScelta returns null until a PIN is set.
        pinAllaScelta$delegate = SnapshotStateKt.mutableStateOf(null, policy);
    }

    public final boolean getRiquadro() {
        return (Boolean) riquadro$delegate.getValue();
    }

    public final boolean getModifica() {
        return (Boolean) modifica$delegate.getValue();
    }

    public final String getPinAllaScelta() {
        return (String) pinAllaScelta$delegate.getValue();
    }

    public final void setPinAllaScelta(String pin) {
        pinAllaScelta$delegate.setValue(pin);
    }

    public final void setRiquadro(boolean riquadro) {
        riquadro$delegate.setValue(riquadro);
    }

    /**
     * The primitive is boxed before storing, so the delegate always holds a non-null Boolean that
     * getModifica can unbox.
     */
    public final void setModifica(boolean modifica) {
        Boolean valore = modifica;
        modifica$delegate.setValue(valore);
    }

    /**
     * Che cosa fare dopo.
     */
    public enum Dopo {
      CIFRE,
      CONFERMA_TOGLI,
      NIENTE;
    }

    public enum Ok {
      RIQUADRO,
      CIFRE_CON_DOMANDA;
    }

    /**
     * Un PIN nuovo per la bozza di un profilo.
     */
    public static final class PinNuovo {
      public final GestioneProfili.Bozza bozza;

      public PinNuovo(GestioneProfili.Bozza bozza) {
        this.bozza = bozza;
      }

      @Override
      public final boolean equals(final Object other) {
        if (this == other) {
          return true;
        } else {
          if (other instanceof PinNuovo) {
            PinNuovo altro = (PinNuovo) other;
            return this.bozza.equals(altro.bozza);
          } else {
            return false;
          }
        }
      }

      @Override
      public final int hashCode() {
        // The hash mixes the draft's hash with the constants true and false, the fixed pinCambiato
        // and ambitoScelto that toString prints. equals compares only bozza, which stays
        // consistent with this hash because the flags never vary.
        return (this.bozza.hashCode() * 31 + Boolean.hashCode(true)) * 31 + Boolean.hashCode(false);
      }

      @Override
      public final String toString() {
        return "PinNuovo(bozza=" + this.bozza + ", pinCambiato=true, ambitoScelto=false)";
      }
    }
}
