package top.comunicazione.player.android;

import java.util.HashMap;

/**
 * Plain HashMap with no synchronisation. Each instance holds its own rows.
 */
public final class RighePiuCercati$Centri {
    public final HashMap righe = new HashMap();
}
