package top.comunicazione.player;

/**
 * Theme values of the screens, grouped by where they are used (Kotlin callers write Tema.osd.x).
 */
public final class Tema {

    /**
     * Fixed on-screen theme values, built once when the class loads and shared by every user.
     */
    public static final class osd {
        public static final Bordo campoBordo = new Bordo(3.0f, 1090519039L);
        public static final int[] bassaPadding;
        public static final osd INSTANCE;
        public static final int[] grigliaPadding;
        public static final int[] categoriaPadding;
        public static final osd INSTANCE_DUE;
        public static final int[] categoriaPaddingDue;
        public static final Bordo schedaBordo;
        public static final Bordo schedaSelezionataBordo;
        public static final int[] guidaPadding;
        public static final int[] pulsantePadding;
        public static final Bordo fuoco;
        public static final int[] bassoPadding;
        public static final Gradiente bassoVelo;
        public static final Bordo pulsanteBordo;
        public static final Bordo pulsanteFuoco;

        static {
            new Bordo(3.0f, 1090519039L);
            new Bordo(2.0f, 4293370113L);
            // Two-entry padding pairs. bassoPadding is the only one here with four entries.
            bassaPadding = new int[]{15, 20};
            new Bordo(3.0f, 4293370113L);
            INSTANCE = new osd();
            grigliaPadding = new int[]{40, 30};
            categoriaPadding = new int[]{10, 18};
            INSTANCE_DUE = new osd();
            categoriaPaddingDue = new int[]{10, 18};
            schedaBordo = new Bordo(2.0f, 1090519039L);
            new Bordo(2.0f, 4293370113L);
            schedaSelezionataBordo = new Bordo(2.0f, 4293370113L);
            guidaPadding = new int[]{20, 22};
            pulsantePadding = new int[]{12, 22};
            // This is the thickest border here, and it uses the same packed colour value as
            // Colori.oro.
            fuoco = new Bordo(4.0f, 4293370113L);
            bassoPadding = new int[]{70, 60, 40, 60};
            // Three colour stops matched by three ints. Keep the two arrays the same length when
            // editing either.
            bassoVelo = new Gradiente(new long[]{0L, 3640655872L, 3942645760L}, 0, new int[]{0, 60, -100});
            pulsanteBordo = new Bordo(2.46f, 1090519039L);
            pulsanteFuoco = new Bordo(3.0f, 4293370113L);
        }
    }

    /**
     * Seek bar theme constants. The padding arrays are two-entry pairs.
     */
    public abstract static class seek {
        public static final Bordo schedaBordo = new Bordo(3.0f, 1040187391L);
        public static final int[] padding = {10, 14};
        public static final int[] tempoPadding = {4, 8};
    }

    /** Vertical gradient: packed colours and their positions in scaled dp. */
    public static final class Gradiente {
        public final long[] colori;
        public final int[] posizioni;

        public Gradiente(long[] colori, int verso, int[] posizioni) {
            this.colori = colori;
            this.posizioni = posizioni;
        }
    }
}
