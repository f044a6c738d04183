package top.comunicazione.player.core;

public enum Proporzioni$Cornice {
  ADATTA,
  RIEMPI,
  ZOOM;
}
