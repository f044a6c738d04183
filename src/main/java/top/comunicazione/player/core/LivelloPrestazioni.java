/*
 * Two constants, PIENE and DISSOLVENZA, with no fields or behaviour.
 */
package top.comunicazione.player.core;

public enum LivelloPrestazioni {
    PIENE,
    DISSOLVENZA
}
