/*
 * Lists the four outcomes a profile start can lead to: dashboard, PIN, choice or creation.
 */
package top.comunicazione.player.core;

public final class AvvioProfilo {
    public enum Esito {
        DASHBOARD,
        PIN,
        SCELTA,
        CREAZIONE
    }
}
