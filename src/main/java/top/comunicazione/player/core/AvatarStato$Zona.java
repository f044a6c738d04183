package top.comunicazione.player.core;

/**
 * GRUPPI is the zone AvatarStato starts in.
 */
public enum AvatarStato$Zona {
    GRUPPI,
    GRIGLIA
}
