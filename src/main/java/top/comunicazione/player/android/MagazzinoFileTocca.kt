package top.comunicazione.player.android

/** Aggiorna la data di modifica del file di quella chiave, se c'è. */
suspend fun DepositoFile.tocca(chiave: String) {
    val f = file(chiave)
    // A missing file is skipped, so this never creates a key.
    if (f.exists()) f.setLastModified(System.currentTimeMillis())
}
