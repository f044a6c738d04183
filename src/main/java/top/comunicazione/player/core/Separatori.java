package top.comunicazione.player.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.text.Regex;

// I separatori nei menu: una categoria il cui nome comincia (dopo gli spazi) con
//  almeno tre simboli tra - = _ * ~ #.
public final class Separatori {

    public static final Separatori INSTANCE = new Separatori();
    /**
     * Anchored at the start: "  ---Film" matches, while "--Film" and "Film ---" do not.
     */
    public static final Regex re = new Regex("^\\s*[-=_*~#]{3,}");

    /**
     * A null name is never a separator.
     */
    public static boolean e(String str) {
        return str != null && re.containsMatchIn(str);
    }

    /** Lo stesso test col nome che usano le pagine. */
    public static boolean isSeparatore(String str) {
        return e(str);
    }

    // Gli id delle categorie che sono separatori.
    public static Set<String> idCategorie(List<Categoria> list) {
        ArrayList filtrate = new ArrayList();
        for (Object voce : list) {
            if (e(((Categoria) voce).getNome())) {
                filtrate.add(voce);
            }
        }
        ArrayList ids = new ArrayList(CollectionsKt.collectionSizeOrDefault(filtrate, 10));
        Iterator it = filtrate.iterator();
        while (it.hasNext()) {
            ids.add(((Categoria) it.next()).getId());
        }
        // Duplicate ids collapse to one; an empty list gives an empty set.
        return CollectionsKt.toSet(ids);
    }
}
