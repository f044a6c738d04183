/*
 * Defines badge types and a badge that pairs a main type with an optional second one shown above
 * it. Two badges are equal when both types match.
 */
package top.comunicazione.player.core;

import java.util.List;
import kotlin.collections.CollectionsKt;

public final class Etichette {
    public enum Tipo {
        NUOVO_EPISODIO,
        NUOVA_STAGIONE,
        CINEMA,
        TOP10,
        RECENTE
    }

    public static final class Etichetta {
        public final Tipo tipo;
        public final Tipo sopra;

        public Etichetta(Tipo tipo, Tipo sopra) {
            this.tipo = tipo;
            this.sopra = sopra;
        }

        public final List<Tipo> getTipi() {
            // Gives the present types, main first; a missing top type is dropped, so (CINEMA,
            // null) gives [CINEMA] and (TOP10, NUOVO_EPISODIO) gives both.
            return CollectionsKt.listOfNotNull(new Tipo[]{this.tipo, this.sopra});
        }

        @Override
        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Etichetta)) {
                return false;
            }
            Etichetta altra = (Etichetta) obj;
            return this.tipo == altra.tipo && this.sopra == altra.sopra;
        }

        @Override
        public final int hashCode() {
            // The hash is the main type's hash times 31 plus the top type's hash, or 0 without
            // one; a null main type throws here.
            int hashCode = this.tipo.hashCode() * 31;
            Tipo sopra = this.sopra;
            return hashCode + (sopra == null ? 0 : sopra.hashCode());
        }

        @Override
        public final String toString() {
            return "Etichetta(tipo=" + this.tipo + ", sopra=" + this.sopra + ")";
        }
    }
}
