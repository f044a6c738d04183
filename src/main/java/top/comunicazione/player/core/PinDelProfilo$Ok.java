package top.comunicazione.player.core;

public enum PinDelProfilo$Ok {
  RIQUADRO,
  CIFRE_CON_DOMANDA;
}
