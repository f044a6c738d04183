/*
 * Loads a cached image file at the requested size and registers the decoded bitmap in Locandine's
 * memory cache, sample map and per-host counters. An undecodable file is deleted; errors yield
 * null.
 */
package top.comunicazione.player.android

import android.graphics.Bitmap
import java.io.File
import java.util.concurrent.CancellationException
import top.comunicazione.player.core.UrlImmagine

/** Legge un'immagine dal disco, se la sua nota non è scaduta o se [anche]; se non si decodifica, la butta. */
internal class DalDisco(
    private val f: File,
    private val anche: Boolean,
    private val larghezza: Int,
    private val altezza: Int,
    private val url: String,
) {
    suspend operator fun invoke(): Bitmap? =
        try {
            // A missing note counts as expiry 0, so without anche the file is usable only if its
            // note's expiry lies ahead of adesso().
            if (f.exists() && f.length() != 0L && (anche || Locandine.adesso() < Locandine.notaDi(f)?.scadenza ?: 0L)) {
                val ritaglio = decodifica(f.readBytes(), larghezza, altezza)?.also { (bitmap, campione) ->
                    Locandine.conPiccola(bitmap)
                    val url = url
                    val file = f
                    Locandine.campioneDi[bitmap] = campione
                    Locandine.cache.put(url, bitmap)
                    file.setLastModified(Locandine.adesso())
                    synchronized(Locandine.conti) { Locandine.conti.host(UrlImmagine.host(url)).dalDisco++ }
                }?.first
                // A null result means the file would not decode.
                ritaglio ?: run { Locandine.butta(f); null }
            } else null
        } catch (_: OutOfMemoryError) {
            null
        } catch (e: CancellationException) {
            // Rethrown so the generic catch below doesn't swallow coroutine cancellation.
            throw e
        } catch (_: Exception) {
            null
        }
}
