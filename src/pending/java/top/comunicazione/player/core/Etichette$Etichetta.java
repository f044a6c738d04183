package top.comunicazione.player.core;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt__CollectionsKt;

/**
 * tipo is required and sopra is optional.
 */
public final class Etichette$Etichetta {
    public final Etichette$Tipo tipo;
    public final Etichette$Tipo sopra;

    public Etichette$Etichetta(Etichette$Tipo tipo, Etichette$Tipo sopra) {
        this.tipo = tipo;
        this.sopra = sopra;
    }

    /**
     * Lists tipo first, then sopra if present, giving one or two entries.
     */
    public final ArrayList getTipi() {
        return CollectionsKt__CollectionsKt.listOfNotNull(new Etichette$Tipo[]{this.tipo, this.sopra});
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Etichette$Etichetta)) {
            return false;
        }
        Etichette$Etichetta altra = (Etichette$Etichetta) obj;
        return this.tipo == altra.tipo && this.sopra == altra.sopra;
    }

    @Override
    public final int hashCode() {
        // Throws if tipo is null. A null sopra hashes as 0.
        int hashCode = this.tipo.hashCode() * 31;
        Etichette$Tipo sopra = this.sopra;
        return hashCode + (sopra == null ? 0 : sopra.hashCode());
    }

    @Override
    public final String toString() {
        return "Etichetta(tipo=" + this.tipo + ", sopra=" + this.sopra + ")";
    }
}
