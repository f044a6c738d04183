/*
 * Holds Misura, an immutable value object with a float scalaTesto, two ints veloSopra and altezza,
 * and the flag eccede. It supports value equality, hashing and a readable string.
 */
package top.comunicazione.player.core;

public final class BloccoOsd {
    /**
     * Immutable measurement. scalaTesto is compared with Float.compare, so NaN equals NaN and 0.0
     * differs from -0.0.
     */
    public static final class Misura {
        public final float scalaTesto;
        public final int veloSopra;
        public final int altezza;
        public final boolean eccede;

        public Misura(float scalaTesto, int veloSopra, int altezza, boolean eccede) {
            this.scalaTesto = scalaTesto;
            this.veloSopra = veloSopra;
            this.altezza = altezza;
            this.eccede = eccede;
        }

        /**
         * Uses floatToIntBits, matching the Float.compare in equals, so NaN values hash alike
         * while 0.0 and -0.0 hash apart, and equal objects always share a hash.
         */
        public final int hashCode() {
            // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
            return (((((Float.floatToIntBits(this.scalaTesto) * 31) + this.veloSopra) * 31) + this.altezza) * 31) + (this.eccede ? 1231 : 1237);
        }

        public final boolean equals(Object obj) {
            // The same reference returns true at once. A null or a non-Misura argument returns
            // false.
            if (this != obj) {
                if (obj instanceof Misura) {
                    Misura misura = (Misura) obj;
                    return Float.compare(this.scalaTesto, misura.scalaTesto) == 0 && this.veloSopra == misura.veloSopra && this.altezza == misura.altezza && this.eccede == misura.eccede;
                }
                return false;
            }
            return true;
        }

        public final String toString() {
            return "Misura(scalaTesto=" + this.scalaTesto + ", veloSopra=" + this.veloSopra + ", altezza=" + this.altezza + ", eccede=" + this.eccede + ")";
        }
    }
}
