package top.comunicazione.player.android

import java.io.BufferedOutputStream
import java.io.File
import java.io.IOException

/** Scrive quella chiave col produttore asincrono: i dati vanno in un file .parte
 *  che poi si rinomina (così non restano chiavi a metà). Se qualcosa va male, il .parte si getta. */
class MagazzinoFileScrivi(
    private val depositoFile: DepositoFile,
    private val chiave: String,
    private val produci: suspend (BufferedOutputStream) -> Unit,
) {
    suspend operator fun invoke() {
        val bersaglio = depositoFile.file(chiave)
        val parte = File(depositoFile.cartella, bersaglio.name + ".parte")
        try {
            // use closes the stream even if produci throws, so everything is flushed before the
            // rename.
            parte.outputStream().buffered(64 * 1024).use { produci(it) }
            if (!parte.renameTo(bersaglio)) {      // se la rinomina non riesce, tolgo il vecchio e riprovo
                bersaglio.delete()
                if (!parte.renameTo(bersaglio)) throw IOException("rinomina fallita: ${bersaglio.name}")
            }
        } catch (e: Exception) {
            // Cancellation is an Exception too, so a cancelled write also removes the .parte file.
            parte.delete()
            throw e
        }
    }
}

suspend fun DepositoFile.scrivi(chiave: String, produci: suspend (BufferedOutputStream) -> Unit) = MagazzinoFileScrivi(this, chiave, produci)()
