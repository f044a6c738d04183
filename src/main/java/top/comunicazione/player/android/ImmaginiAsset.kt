/*
 * Loads images from the app's assets and caches them by path in a process-wide concurrent map.
 * carica checks the map first and otherwise decodes on the IO dispatcher. It then stores either
 * the image or the NESSUNA marker, so failed paths are not retried. inMemoria only reads the
 * cache.
 */
package top.comunicazione.player.android

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap

import java.io.BufferedInputStream
import java.io.InputStream
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object ImmaginiAsset {
    // Segnaposto in memoria per i percorsi senza immagine decodificabile
    @JvmField
    val NESSUNA = Any()

    @JvmField
    val memoria = ConcurrentHashMap<String, Any>()

    @Volatile
    @JvmField
    var decodifica: (InputStream) -> Bitmap? = {
        BitmapFactory.decodeStream(BufferedInputStream(it), null, BitmapFactory.Options().apply { inPreferredConfig = Bitmap.Config.ARGB_8888 })
    }

    @JvmStatic
    fun inMemoria(percorso: String): ImageBitmap? =
        memoria[percorso] as? ImageBitmap

    suspend fun carica(context: Context, percorso: String): ImageBitmap? {
        val presente = memoria[percorso]
        if (presente != null) return presente as? ImageBitmap
        val immagine = withContext(Dispatchers.IO) {
            try {
                context.assets.open(percorso).use { ingresso -> decodifica(ingresso)?.asImageBitmap() }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                null
            }
        }
        memoria[percorso] = immagine ?: NESSUNA
        return immagine
    }
}
