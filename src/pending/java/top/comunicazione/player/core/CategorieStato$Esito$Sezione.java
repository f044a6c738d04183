package top.comunicazione.player.core;

/**
 * Result carrying index i. Equality and hash depend on i alone.
 */
public final class CategorieStato.Esito$Sezione extends DownloadUtils {
    public final int i;

    public CategorieStato.Esito$Sezione(int i) {
        this.i = i;
    }

    public final String toString() {
        return "Sezione(i=" + this.i + ")";
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            return (obj instanceof CategorieStato.Esito$Sezione) && this.i == ((CategorieStato.Esito$Sezione) obj).i;
        }
        return true;
    }

    public final int hashCode() {
        return this.i;
    }
}
