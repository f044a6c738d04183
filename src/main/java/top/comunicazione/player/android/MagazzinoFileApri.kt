package top.comunicazione.player.android

import java.io.BufferedReader

/** Apre lo stream in lettura del file di quella chiave (null se manca). */
class MagazzinoFileApri(private val depositoFile: DepositoFile, private val chiave: String) {
    suspend operator fun invoke(): BufferedReader? {
        val f = depositoFile.file(chiave)
        // Reads UTF-8 through a 64 KiB buffer; the caller must close the returned reader.
        return if (f.exists()) BufferedReader(f.reader(Charsets.UTF_8), 64 * 1024) else null
    }
}

suspend fun DepositoFile.apri(chiave: String): BufferedReader? = MagazzinoFileApri(this, chiave)()
