package top.comunicazione.player.core;

/**
 * TESSERE is the zone DashboardStato starts in.
 */
public enum DashboardStato$Zona {
    TESSERE,
    ALTO
}
