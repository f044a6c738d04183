package top.comunicazione.player.android;

import java.util.WeakHashMap;

/**
 * Entries go once their key is otherwise unreachable. The map is not synchronised.
 */
public abstract class RighePiuCercati {
    public static final WeakHashMap perPagina = new WeakHashMap();
}
