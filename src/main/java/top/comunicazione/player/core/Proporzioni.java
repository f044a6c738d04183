/*
 * Declares only the nested Cornice enum, with three plain constants.
 */
package top.comunicazione.player.core;

public final class Proporzioni {
    public enum Cornice {
      ADATTA,
      RIEMPI,
      ZOOM;
    }
}
