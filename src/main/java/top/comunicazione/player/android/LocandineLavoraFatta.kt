package top.comunicazione.player.android

import android.graphics.Bitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Decodifica i byte alle dimensioni date e, se riesce, passa la bitmap a conPiccola. */
private suspend fun lavoraFatta(bytes: ByteArray, larghezza: Int, altezza: Int): Pair<Bitmap, Any?>? = withContext(Dispatchers.Default) {
    // Runs on Dispatchers.Default; failed decoding returns null and conPiccola is never called.
    val d: Pair<Bitmap, Any?> = Locandine.decodifica(bytes, larghezza, altezza) ?: return@withContext null
    Locandine.conPiccola(d.first)
    d
}
