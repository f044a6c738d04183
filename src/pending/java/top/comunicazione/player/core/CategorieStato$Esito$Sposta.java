package top.comunicazione.player.core;

/**
 * Result carrying index i and the flag su. Two results are equal only when both fields match.
 */
public final class CategorieStato.Esito$Sposta extends DownloadUtils {
    public final int i;
    public final boolean su;

    public CategorieStato.Esito$Sposta(int i, boolean su) {
        this.i = i;
        this.su = su;
    }

    public final int hashCode() {
        return (this.i * 31) + (this.su ? 1231 : 1237);
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            return (obj instanceof CategorieStato.Esito$Sposta) && this.i == ((CategorieStato.Esito$Sposta) obj).i && this.su == ((CategorieStato.Esito$Sposta) obj).su;
        }
        return true;
    }

    public final String toString() {
        return "Sposta(i=" + this.i + ", su=" + this.su + ")";
    }
}
