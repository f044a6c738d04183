/*
 * Holds Voce, an immutable entry pairing a name with a long byte count and a long ultimoUso value,
 * each set once by the constructor.
 */
package top.comunicazione.player.core;

public final class DiscoImmagini {
    public static final class Voce {
        public final String nome;
        public final long byte_;
        public final long ultimoUso;

        /**
         * Parameter order (byte_, ultimoUso, nome) differs from field order.
         */
        public Voce(long byte_, long ultimoUso, String nome) {
            this.nome = nome;
            this.byte_ = byte_;
            this.ultimoUso = ultimoUso;
        }

    }
}
