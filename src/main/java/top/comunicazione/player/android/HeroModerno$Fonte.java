package top.comunicazione.player.android;

/**
 * Source kinds that an ImmagineRigo can carry.
 */
public enum HeroModerno$Fonte {
    SERVER,
    XUI,
    SFOCATA;
}
