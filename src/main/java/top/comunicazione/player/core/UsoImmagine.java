package top.comunicazione.player.core;

/**
 * A cosa serve ogni immagine del film: la misura da chiedere su TV e su telefono.
 */
public enum UsoImmagine {
    /**
     * The first size is asked on TV and the second on a phone. Only VISUALIZZA_TUTTO, HERO and
     * SCHEDA differ.
     */
    TESSERA("w342", "w342"),
    TESSERA_GRANDE("w500", "w500"),
    VISUALIZZA_TUTTO("w500", "w342"),
    TESSERA_16_9("w780", "w780"),
    HERO("w1280", "w780"),
    SCHEDA("w1280", "w780"),
    CAST("w185", "w185");

    public final String tv;
    public final String telefono;

    UsoImmagine(String tv, String telefono) {
        this.tv = tv;
        this.telefono = telefono;
    }
}
