/*
 * Immutable pairing of a HeroModerno.Fonte with an indirizzo string. Only fonte has a getter;
 * indirizzo is read through its public field.
 */
package top.comunicazione.player.android;

public final class ImmagineRigo {
    public final HeroModerno.Fonte fonte;
    public final String indirizzo;

    public ImmagineRigo(HeroModerno.Fonte fonte, String indirizzo) {
        this.fonte = fonte;
        this.indirizzo = indirizzo;
    }

    public final HeroModerno.Fonte getFonte() {
        return fonte;
    }
}
