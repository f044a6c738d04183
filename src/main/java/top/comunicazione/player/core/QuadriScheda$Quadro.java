package top.comunicazione.player.core;

/**
 * Quale dei due quadri di una scheda.
 */
public enum QuadriScheda$Quadro {
  SUPERIORE,
  INFERIORE;
}
