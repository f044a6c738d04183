package top.comunicazione.player.core;

public final class AvatarStato.Esito$Niente extends DownloadUtils {
    /**
     * Single shared instance. There is no equals override, so it compares by identity.
     */
    public static final AvatarStato.Esito$Niente INSTANCE = new AvatarStato.Esito$Niente();
}
