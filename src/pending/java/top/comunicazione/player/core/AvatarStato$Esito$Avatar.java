package top.comunicazione.player.core;

/**
 * Result carrying an avatar index. Equality and hash depend on i alone.
 */
public final class AvatarStato.Esito$Avatar extends DownloadUtils {
    public final int i;

    public AvatarStato.Esito$Avatar(int i) {
        this.i = i;
    }

    public final String toString() {
        return "Avatar(i=" + this.i + ")";
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            return (obj instanceof AvatarStato.Esito$Avatar) && this.i == ((AvatarStato.Esito$Avatar) obj).i;
        }
        return true;
    }

    public final int hashCode() {
        return this.i;
    }
}
