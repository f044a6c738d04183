package top.comunicazione.player.android

/** Quando è stata usata l'ultima volta (millis epoca; 0 se manca). */
/**
 * lastModified gives 0 for a missing file.
 */
suspend fun DepositoFile.usata(chiave: String): Long = file(chiave).lastModified()
