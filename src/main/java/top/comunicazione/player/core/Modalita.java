/*
 * Two constants, TV and TOUCH, with no fields or behaviour.
 */
package top.comunicazione.player.core;

public enum Modalita {
    TV,
    TOUCH
}
