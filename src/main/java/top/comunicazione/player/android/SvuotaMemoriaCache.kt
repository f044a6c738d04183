/*
 * Deletes every file in the device cache folder and replaces its index, both under the cache's
 * lock, and clears tutto if any file survives.
 */
package top.comunicazione.player.android

import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.internal.Ref

fun Applicazione.svuotaMemoriaCache(tutto: Ref.BooleanRef) {
    val scop = cacheDispositivo
    var ok = true
    synchronized(scop) {
        for (f in scop.cartella.listFiles() ?: emptyArray()) {
            // A failed delete counts only while the file still exists, so a file already gone is
            // not a failure.
            if (!f.delete()) if (f.exists()) ok = false
        }
        scop.indice = ConcurrentHashMap()
    }
    // The flag is only ever set false here, so a false the caller already holds is kept.
    if (!ok) tutto.element = false
}
