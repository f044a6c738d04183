package top.comunicazione.player.android;

import java.util.HashMap;
import java.util.Map;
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

        /**
         * Passando dalla riga lasciataId alla riga nuovaId, che si apre sulla colonna data: la colonna
         * della riga lasciata col centro più vicino al centro di quella colonna (HomeStato.colonnaArrivo).
         * Null se una delle due righe non ha centri.
         */
        public Integer arrivo(String nuovaId, int colonna, String lasciataId) {
            HashMap<Integer, Float> nuova = righe.get(nuovaId);
            HashMap<Integer, Float> lasciata = righe.get(lasciataId);
            Float centro = nuova == null ? null : nuova.get(colonna);
            if (centro == null || lasciata == null) return null;
            Integer vicina = null;
            float distanza = Float.MAX_VALUE;
            for (Map.Entry<Integer, Float> e : lasciata.entrySet()) {
                float d = Math.abs(e.getValue() - centro);
                if (d < distanza) { distanza = d; vicina = e.getKey(); }
            }
            return vicina;
        }
    }
}
