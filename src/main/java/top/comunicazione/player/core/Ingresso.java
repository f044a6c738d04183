/*
 * Two constants, TELECOMANDO and TOCCO, with no fields or behaviour.
 */
package top.comunicazione.player.core;

public enum Ingresso {
    TELECOMANDO,
    TOCCO
}
