package top.comunicazione.player.android;

/** The hero of the modern home. */
public final class HeroModerno {
    /**
     * Source kinds that an ImmagineRigo can carry.
     */
    public enum Fonte {
        SERVER,
        XUI,
        SFOCATA;
    }
}
