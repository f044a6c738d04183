package top.comunicazione.player.core;

/**
 * Che cosa fare dopo.
 */
public enum PinDelProfilo$Dopo {
  CIFRE,
  CONFERMA_TOGLI,
  NIENTE;
}
