package top.comunicazione.player.core;

/**
 * Un PIN nuovo per la bozza di un profilo.
 */
public final class PinDelProfilo$PinNuovo {
  public final GestioneProfili$Bozza bozza;

  /**
   * bozza must be non-null, because equals and hashCode call it without a check.
   */
  public PinDelProfilo$PinNuovo(GestioneProfili$Bozza bozza) {
    this.bozza = bozza;
  }

  @Override
  public final boolean equals(final Object other) {
    if (this == other) {
      return true;
    } else {
      if (other instanceof PinDelProfilo$PinNuovo) {
        PinDelProfilo$PinNuovo altro = (PinDelProfilo$PinNuovo) other;
        return this.bozza.equals(altro.bozza);
      } else {
        return false;
      }
    }
  }

  @Override
  public final int hashCode() {
    // Folds in the fixed flags true and false shown by toString. equals compares only bozza, so
    // the two stay consistent.
    return (this.bozza.hashCode() * 31 + Boolean.hashCode(true)) * 31 + Boolean.hashCode(false);
  }

  @Override
  public final String toString() {
    return "PinNuovo(bozza=" + this.bozza + ", pinCambiato=true, ambitoScelto=false)";
  }
}
