package top.comunicazione.player.core;

public final class Tmdb {
    /**
     * Un nome del cast, con la sua fotografia.
     */
    public static final class Attore {
        public final String nome;
        public final String foto;

        /**
         * Both values are stored as given, with no null or empty check.
         */
        public Attore(String nome, String foto) {
            this.nome = nome;
            this.foto = foto;
        }
    }
}
