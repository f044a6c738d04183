package top.comunicazione.player.android

/** Aggiorna la data di modifica del file di quella chiave, se c'è. */
class MagazzinoFileTocca(private val depositoFile: DepositoFile, private val chiave: String) {
    suspend operator fun invoke() {
        val f = depositoFile.file(chiave)
        // A missing file is skipped, so this never creates a key.
        if (f.exists()) f.setLastModified(System.currentTimeMillis())
    }
}

suspend fun DepositoFile.tocca(chiave: String) = MagazzinoFileTocca(this, chiave)()
