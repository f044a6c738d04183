package top.comunicazione.player.core;

/**
 * Result carrying index i. Equality and hash depend on i alone.
 */
public final class CategorieStato.Esito$Commuta extends DownloadUtils {
    public final int i;

    public CategorieStato.Esito$Commuta(int i) {
        this.i = i;
    }

    public final String toString() {
        return "Commuta(i=" + this.i + ")";
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            return (obj instanceof CategorieStato.Esito$Commuta) && this.i == ((CategorieStato.Esito$Commuta) obj).i;
        }
        return true;
    }

    public final int hashCode() {
        return this.i;
    }
}
