/*
 * Keeps each download as a plain file inside one directory, and every method reaches it through
 * file(), which joins cartella with the entry's file name. scrivi creates the directory if needed,
 * cuts or extends a partial file to the resumed length and opens it for appending. Readers answer
 * null unless the path is a regular file. Free space comes from the injected spazioDi function,
 * and there is no finishing step.
 */
package top.comunicazione.player.core

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.RandomAccessFile

/**
 * Deposito su una cartella di file. [spazioDi] calcola lo spazio disponibile
 * a partire dalla cartella ([Deposito.spazio]).
 */
class DepositoFile(
    val cartella: File,
    val spazioDi: (File) -> Scaricati.Spazio,
    override val chiave: String = cartella.path,
) : Deposito {

    override fun disponibile(): Boolean = cartella.isDirectory

    fun file(scaricato: Scaricato): File = File(cartella, scaricato.file)

    /**
     * canonicalPath resolves relative parts and links, so different spellings of the same path
     * give the same string; any failure gives null.
     */
    override fun identita(scaricato: Scaricato): String? = try {
        file(scaricato).canonicalPath
    } catch (_: Exception) { null }

    override fun scrivi(v: Scaricato, lunghezza: Long): Scrittura {
        try {
            cartella.mkdirs()
        } catch (_: Exception) {}
        val file = file(v)
        // Riprendendo uno scaricamento, il file viene portato alla lunghezza già scaricata
        // prima di aprirlo in aggiunta.
        if (lunghezza > 0 && file.isFile && file.length() != lunghezza) {
            RandomAccessFile(file, "rw").use { it.setLength(lunghezza) }
        }
        // Appending is used only when lunghezza is above zero; at 0 or below, FileOutputStream
        // truncates and writing starts from the beginning.
        return Scrittura(FileOutputStream(file, lunghezza > 0), null)
    }

    override fun rinomina(scaricato: Scaricato, nome: String): String? {
        val da = file(scaricato)
        val a = File(cartella, nome)
        // An existing target makes it fail rather than overwrite. It returns null because a file
        // has no uri to update.
        if (a.exists() || !da.renameTo(a)) throw IOException("rinomina non riuscita")
        return null
    }

    override fun sorgente(v: Scaricato): String? =
        file(v).takeIf { it.isFile }?.path

    override fun sparito(v: Scaricato): Boolean = !file(v).exists()

    override fun lunghezza(v: Scaricato): Long? =
        file(v).takeIf { it.isFile }?.length()

    override fun spazio(): Scaricati.Spazio = spazioDi(cartella)

    override fun leggi(scaricato: Scaricato): InputStream? =
        file(scaricato).takeIf { it.isFile }?.let { FileInputStream(it) }

    override fun cancella(scaricato: Scaricato): Boolean {
        val f = file(scaricato)
        return try {
            // A file that is already missing counts as deleted, and an exception counts as
            // failure.
            !f.exists() || f.delete()
        } catch (_: Exception) { false }
    }

    // Per i file non c'è nulla da completare.
    override fun finito(scaricato: Scaricato) {}
}
