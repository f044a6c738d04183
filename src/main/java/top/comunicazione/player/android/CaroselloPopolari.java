/*
 * Holds a single float constant, RAGGIO, set to 20 when the class loads.
 */
package top.comunicazione.player.android;

public abstract class CaroselloPopolari {
    public static final float RAGGIO;

    static {
        RAGGIO = 20;
    }
}
