package top.comunicazione.player.android

/** Scrive quel value sotto quella chiave. */
suspend fun DepositoFile.set(chiave: String, valore: String) {
    // Writes UTF-8 straight onto the target, without a .parte step.
    file(chiave).writeText(valore)
}
