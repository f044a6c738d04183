/*
 * Reads a key's whole file as text, or returns null when the file is absent.
 */
package top.comunicazione.player.android

/** Legge la chiave (null se manca). */
class MagazzinoFileGet(private val depositoFile: DepositoFile, private val chiave: String) {
    suspend operator fun invoke(): String? {
        val f = depositoFile.file(chiave)
        // readText decodes as UTF-8 by default.
        return if (f.exists()) f.readText() else null
    }
}

suspend fun DepositoFile.get(chiave: String): String? = MagazzinoFileGet(this, chiave)()
