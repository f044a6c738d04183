package top.comunicazione.player.android;

import java.util.HashMap;
import java.util.WeakHashMap;

/**
 * Entries go once their key is otherwise unreachable. The map is not synchronised.
 */
public abstract class RighePiuCercati {
    public static final WeakHashMap<Object, Centri> perPagina = new WeakHashMap<>();

    /**
     * Plain HashMap with no synchronisation. Each instance holds its own rows.
     */
    public static final class Centri {
        public final HashMap<String, HashMap<Integer, Float>> righe = new HashMap<>();
    }
}
