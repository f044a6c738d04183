package top.comunicazione.player.core;

public final class SfondoScheda {
    /**
     * La regione da ritagliare dall'immagine di sfondo: [x] lo spostamento da sinistra, [w] e [h] le
     * misure, con le sfumature a sinistra e in basso. Parte sempre da y = 0.
     */
    public static final class Rettangolo {
        public final int x;
        public final int w;
        public final int h;
        public final int sfumaSinistra;
        public final int sfumaBasso;

        public Rettangolo(int x, int w, int h, int sfumaSinistra, int sfumaBasso) {
            this.x = x;
            this.w = w;
            this.h = h;
            this.sfumaSinistra = sfumaSinistra;
            this.sfumaBasso = sfumaBasso;
        }

        @Override
        public final String toString() {
            // y is printed as a literal 0 because there is no y field.
            return "Rettangolo(x=" + x + ", y=0, w=" + w + ", h=" + h + ", sfumaSinistra=" + sfumaSinistra
                    + ", sfumaBasso=" + sfumaBasso + ")";
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Rettangolo)) {
                return false;
            }
            Rettangolo rettangolo = (Rettangolo) o;
            return x == rettangolo.x && w == rettangolo.w && h == rettangolo.h
                    && sfumaSinistra == rettangolo.sfumaSinistra && sfumaBasso == rettangolo.sfumaBasso;
        }

        /**
         * Only five fields take part. 961 is 31 × 31, so x is folded in as if followed by a zero y.
         * The result matches equals: rectangles that are equal hash alike.
         */
        @Override
        public final int hashCode() {
            // y è sempre 0, quindi contribuisce solo come fattore
            return (((x * 961 + w) * 31 + h) * 31 + sfumaSinistra) * 31 + sfumaBasso;
        }
    }
}
