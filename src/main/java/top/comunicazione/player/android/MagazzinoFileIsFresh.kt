package top.comunicazione.player.android

/** Il file di quella chiave esiste ed è più nuovo di una settimana. */
class MagazzinoFileIsFresh(
    private val depositoFile: DepositoFile,
    private val chiave: String,
) {
    suspend operator fun invoke(): Boolean {
        val f = depositoFile.file(chiave)
        // A week is 604,800,000 ms; a future modification time also counts as fresh.
        return f.exists() && System.currentTimeMillis() - f.lastModified() < 7L * 24 * 3600 * 1000
    }
}

suspend fun DepositoFile.isFresh(chiave: String): Boolean = MagazzinoFileIsFresh(this, chiave)()
