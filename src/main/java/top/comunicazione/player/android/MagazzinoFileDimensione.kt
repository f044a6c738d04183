package top.comunicazione.player.android

/** Dimensione in byte del file di quella chiave (0 se manca). */
/**
 * A missing file gives 0, the same as an empty one.
 */
suspend fun DepositoFile.dimensione(chiave: String): Long = file(chiave).length()
