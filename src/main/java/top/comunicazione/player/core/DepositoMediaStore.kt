/*
 * Keeps downloads as MediaStore entries in the shared Downloads collection, or in Movies when
 * chiave is "pubblica:film", under sottocartella. Each download is identified by the content uri
 * stored in Scaricato.uri. scrivi reuses that entry while its descriptor still opens; otherwise it
 * inserts a new pending entry and returns its uri in the Scrittura, and finito later clears the
 * pending flag. The other methods query or open that uri through the ContentResolver and turn most
 * failures into null or false.
 */
package top.comunicazione.player.core

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.os.StatFs
import android.provider.BaseColumns
import android.provider.MediaStore
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream

/**
 * Deposito nella cartella pubblica dei download (o dei film) tramite MediaStore.
 */
class DepositoMediaStore(
    val ctx: Context,
    override val chiave: String,
    val sottocartella: String,
) : Deposito {

    val film = chiave == "pubblica:film"

    override fun disponibile(): Boolean = try {
        Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
    } catch (_: Exception) { false }

    /**
     * Returns the canonical filesystem path from the DATA column, the same form
     * DepositoFile.identita gives. It returns null when there is no uri, no row, a null column or
     * any error.
     */
    override fun identita(scaricato: Scaricato): String? {
        val uri = scaricato.uri?.let(Uri::parse) ?: return null
        return try {
            ctx.contentResolver.query(
                uri,
                arrayOf(MediaStore.MediaColumns.DATA),
                null,
                null,
                null,
            )?.use { c ->
                if (c.moveToFirst() && !c.isNull(0)) File(c.getString(0)).canonicalPath else null
            }
        } catch (_: Exception) { null }
    }

    override fun scrivi(v: Scaricato, lunghezza: Long): Scrittura {
        // esistente is the entry's current size, or null when there is no uri or the descriptor
        // cannot be opened; only whether it is null matters below.
        val esistente = v.uri?.let(Uri::parse)?.let { u ->
            try { ctx.contentResolver.openFileDescriptor(u, "r")?.use { it.statSize } }
            catch (_: Exception) { null }
        }
        // A stored uri whose entry can no longer be opened does not cause a failure; instead a new
        // entry is inserted and returned.
        val uri = if (v.uri != null && esistente != null) {
            Uri.parse(v.uri)
        } else {
            val valori = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, v.file)
                put(MediaStore.MediaColumns.MIME_TYPE, Rw.mime(v.estensione))
                put(MediaStore.MediaColumns.RELATIVE_PATH, if (film) {
                    Environment.DIRECTORY_MOVIES + "/" + sottocartella
                } else {
                    Environment.DIRECTORY_DOWNLOADS + "/" + sottocartella
                })
                // IS_PENDING 1 keeps the entry hidden from other apps until finito sets it back to
                // 0.
                put(MediaStore.MediaColumns.IS_PENDING, 1)
            }
            val raccolta = if (film) {
                MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
            } else {
                MediaStore.Downloads.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
            }
            ctx.contentResolver.insert(raccolta, valori)
                ?: throw IOException("MediaStore non ha creato l'elemento")
        }
        // A negative length is clamped to 0 before being passed to Rw.apri.
        return Scrittura(Rw.apri(ctx, uri, lunghezza.coerceAtLeast(0L)), uri.toString())
    }

    override fun finito(scaricato: Scaricato) {
        val uri = scaricato.uri?.let(Uri::parse) ?: return
        try {
            ctx.contentResolver.update(
                uri,
                ContentValues().apply { put(MediaStore.MediaColumns.IS_PENDING, 0) },
                null,
                null,
            )
        } catch (_: Exception) {}
    }

    override fun rinomina(scaricato: Scaricato, nome: String): String? {
        val uri = scaricato.uri?.let(Uri::parse) ?: throw IOException("senza uri")
        // update returns the number of changed rows, so 0 means the entry no longer exists.
        val n = ctx.contentResolver.update(
            uri,
            ContentValues().apply { put(MediaStore.MediaColumns.DISPLAY_NAME, nome) },
            null,
            null,
        )
        if (n < 1) throw IOException("rinomina non riuscita")
        // Renaming keeps the same uri, which is returned unchanged.
        return uri.toString()
    }

    override fun sorgente(v: Scaricato): String? {
        val uri = v.uri?.let(Uri::parse) ?: return null
        return try {
            // The size is thrown away; opening only proves that the content is reachable, and a
            // null descriptor returns null.
            ctx.contentResolver.openFileDescriptor(uri, "r")?.use { it.statSize } ?: return null
            uri.toString()
        } catch (_: Exception) { null }
    }

    override fun sparito(v: Scaricato): Boolean {
        // With no uri, nothing was ever created, so the entry does not count as gone.
        val uri = v.uri?.let(Uri::parse) ?: return false
        val righe = try {
            ctx.contentResolver.query(
                uri,
                arrayOf(BaseColumns._ID),
                null,
                null,
                null,
            )?.use { it.count }
        } catch (_: Exception) { null }
        // An unknown outcome answers false. Only zero rows, or a FileNotFoundException when
        // opening an existing row, means vanished; for example, a row whose underlying file was
        // deleted gives true.
        if (righe == null) return false
        if (righe == 0) return true
        return try {
            ctx.contentResolver.openFileDescriptor(uri, "r")?.close()
            false
        } catch (_: FileNotFoundException) {
            true
        } catch (_: Exception) {
            false
        }
    }

    override fun lunghezza(v: Scaricato): Long? = try {
        v.uri?.let(Uri::parse)?.let { u ->
            ctx.contentResolver.openFileDescriptor(u, "r")?.use { it.statSize }
        }
    } catch (_: Exception) { null }

    override fun spazio(): Scaricati.Spazio = try {
        // This measures the whole primary external storage, not sottocartella; on any error both
        // total and free are reported as 0.
        val stat = StatFs(Environment.getExternalStorageDirectory().path)
        Scaricati.Spazio(stat.totalBytes, stat.availableBytes)
    } catch (_: Exception) { Scaricati.Spazio(0, 0) }

    override fun leggi(scaricato: Scaricato): InputStream? {
        val uri = scaricato.uri?.let(Uri::parse) ?: return null
        return try { ctx.contentResolver.openInputStream(uri) } catch (_: Exception) { null }
    }

    override fun cancella(scaricato: Scaricato): Boolean {
        // A missing uri counts as deleted. The row count from delete is ignored, so an entry that
        // is already gone also returns true.
        val uri = scaricato.uri?.let(Uri::parse) ?: return true
        return try {
            ctx.contentResolver.delete(uri, null, null)
            true
        } catch (_: Exception) { false }
    }
}
