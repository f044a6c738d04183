/*
 * Holds the categories each search section may cover and turns them into sets of category ids.
 * Sezione reads the ids of its xxx list once, in the constructor, and adds them to the allowed set
 * only when asked.
 */
package top.comunicazione.player.core;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

import java.util.Set;

import kotlin.collections.SetsKt;

public abstract class CercaTradizionale {

    /** Le sezioni coperte dalla cerca: le tre liste classiche. */
    public static final Set SEZIONI = SetsKt.setOf(new Pagina[]{Pagina.FILM, Pagina.SERIE, Pagina.LIVE});

    public static final class Sezione {
        public final ArrayList categorie;
        public final Object xxx;
        public final LinkedHashSet adulte;
        public final Function1 grezzo;
        public final HashSet idXxx;

        /**
         * Every element of xxx must be a Categoria because each one is cast to read its id.
         * Duplicate ids collapse into a single entry in idXxx.
         */
        public Sezione(ArrayList categorie, List xxx, LinkedHashSet adulte, Function1 grezzo) {
            this.categorie = categorie;
            this.xxx = xxx;
            this.adulte = adulte;
            this.grezzo = grezzo;
            ArrayList ids = new ArrayList(CollectionsKt.collectionSizeOrDefault(xxx, 10));
            Iterator iterator = xxx.iterator();
            while (iterator.hasNext()) {
                ids.add(((Categoria) iterator.next()).getId());
            }
            this.idXxx = CollectionsKt.toHashSet(ids);
        }

        /**
         * Builds a new set from categorie on every call, so later changes to that list show up.
         * With z true the idXxx ids are merged in: ids {1,2} plus {2,9} give {1,2,9}.
         */
        public final HashSet ammesse(boolean z) {
            ArrayList categorie = this.categorie;
            ArrayList ids = new ArrayList(CollectionsKt.collectionSizeOrDefault(categorie, 10));
            Iterator iterator = categorie.iterator();
            while (iterator.hasNext()) {
                ids.add(((Categoria) iterator.next()).getId());
            }
            HashSet set = CollectionsKt.toHashSet(ids);
            if (z) {
                set.addAll(this.idXxx);
            }
            return set;
        }

    }
}
