/*
 * Records each call to segna. n counts the calls atomically, and tipi keeps every tipo in call
 * order, duplicates included, in a CopyOnWriteArrayList that can be read while other threads add
 * to it.
 */
package top.comunicazione.player.android;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class Creazioni {
    public static final AtomicInteger n = new AtomicInteger();
    public static final CopyOnWriteArrayList tipi = new CopyOnWriteArrayList();

    public static void segna(String tipo) {
        n.incrementAndGet();
        tipi.add(tipo);
    }
}
