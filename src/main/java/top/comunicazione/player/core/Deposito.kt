/*
 * Describes the storage that holds a download record's bytes. Every per-file operation receives
 * the Scaricato and reads it, writes from a byte offset, deletes, renames, marks it finished, or
 * reports its source, identity, length and whether it has vanished. The store as a whole reports
 * its space and availability.
 */
package top.comunicazione.player.core

import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream

/** Dove stanno i byte di un file: come leggerli, scriverli, cancellarli. */
interface Deposito {
    val chiave: String
    @Throws(FileNotFoundException::class) fun leggi(record: Scaricato): InputStream?
    @Throws(IOException::class) fun scrivi(record: Scaricato, da: Long): Scrittura
    /**
     * Reports through its Boolean whether the deletion happened.
     */
    fun cancella(record: Scaricato): Boolean
    fun sorgente(record: Scaricato): String?
    fun sparito(record: Scaricato): Boolean
    fun identita(record: Scaricato): String?
    @Throws(IOException::class) fun rinomina(record: Scaricato, nuovoNome: String): String?
    fun finito(record: Scaricato)
    fun spazio(): Scaricati.Spazio
    fun lunghezza(record: Scaricato): Long?
    fun disponibile(): Boolean
}
