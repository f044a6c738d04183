package top.comunicazione.player.core;

/**
 * Un nome del cast, con la sua fotografia.
 */
public final class Tmdb$Attore {
    public final String nome;
    public final String foto;

    /**
     * Both values are stored as given, with no null or empty check.
     */
    public Tmdb$Attore(String nome, String foto) {
        this.nome = nome;
        this.foto = foto;
    }
}
