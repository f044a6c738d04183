package top.comunicazione.player.core;

/**
 * Two distinct instances with no equals override, so INSTANCE never equals INSTANCE$1.
 */
public final class CategorieStato.Esito$Xxx extends DownloadUtils {
    public static final CategorieStato.Esito$Xxx INSTANCE = new CategorieStato.Esito$Xxx();
    public static final CategorieStato.Esito$Xxx INSTANCE$1 = new CategorieStato.Esito$Xxx();
}
