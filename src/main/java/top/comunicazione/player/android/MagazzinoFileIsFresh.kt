package top.comunicazione.player.android

/** Il file di quella chiave esiste ed è più nuovo di una settimana. */
suspend fun DepositoFile.isFresh(chiave: String): Boolean {
    val f = file(chiave)
    // A week is 604,800,000 ms; a future modification time also counts as fresh.
    return f.exists() && System.currentTimeMillis() - f.lastModified() < 7L * 24 * 3600 * 1000
}
