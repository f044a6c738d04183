package top.comunicazione.player.core;

/**
 * Result carrying a group index. Equality and hash depend on i alone.
 */
public final class AvatarStato.Esito$Gruppo extends DownloadUtils {
    public final int i;

    public AvatarStato.Esito$Gruppo(int i) {
        this.i = i;
    }

    public final String toString() {
        return "Gruppo(i=" + this.i + ")";
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            return (obj instanceof AvatarStato.Esito$Gruppo) && this.i == ((AvatarStato.Esito$Gruppo) obj).i;
        }
        return true;
    }

    public final int hashCode() {
        return this.i;
    }
}
