package top.comunicazione.player.core;

import java.util.ArrayList;

import kotlin.ranges.IntRange;

/**
 * Holds the range aVideo and the list inAnticipo. Equality and hash use the contents of both, so
 * changing inAnticipo after storing this in a hash set changes its hash.
 */
public final class Anticipo$Voci {
    public final IntRange aVideo;
    public final ArrayList inAnticipo;

    public Anticipo$Voci(IntRange aVideo, ArrayList inAnticipo) {
        this.aVideo = aVideo;
        this.inAnticipo = inAnticipo;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof Anticipo$Voci) {
            Anticipo$Voci voci = (Anticipo$Voci) obj;
            return this.aVideo.equals(voci.aVideo) && this.inAnticipo.equals(voci.inAnticipo);
        }
        return false;
    }

    public final int hashCode() {
        // The first field times 31 plus the second, the same combination a data class produces.
        return this.inAnticipo.hashCode() + (this.aVideo.hashCode() * 31);
    }

    public final String toString() {
        return "Voci(aVideo=" + this.aVideo + ", inAnticipo=" + this.inAnticipo + ")";
    }
}
