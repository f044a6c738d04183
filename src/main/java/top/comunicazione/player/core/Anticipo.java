/*
 * Holds a fixed per-side count plus two mutable fields: a start index that begins at -1 and a
 * direction flag that begins true. It also nests Voci, a value type pairing an integer range with
 * a list.
 */
package top.comunicazione.player.core;

import java.util.ArrayList;
import kotlin.ranges.IntRange;

public final class Anticipo {
    public final int perLato;
    public int primaDiPrima;
    public boolean avanti;

    public Anticipo(int perLato) {
        this.perLato = perLato;
        this.primaDiPrima = -1;
        this.avanti = true;
    }

    public static final class Voci {
        public final IntRange aVideo;
        public final ArrayList inAnticipo;

        public Voci(IntRange aVideo, ArrayList inAnticipo) {
            this.aVideo = aVideo;
            this.inAnticipo = inAnticipo;
        }

        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj instanceof Voci) {
                Voci voci = (Voci) obj;
                return this.aVideo.equals(voci.aVideo) && this.inAnticipo.equals(voci.inAnticipo);
            }
            return false;
        }

        public final int hashCode() {
            // Multiplies the range hash by 31 and adds the list hash; this matches equals, since
            // both fields take part in each.
            return this.inAnticipo.hashCode() + (this.aVideo.hashCode() * 31);
        }

        public final String toString() {
            return "Voci(aVideo=" + this.aVideo + ", inAnticipo=" + this.inAnticipo + ")";
        }
    }
}
