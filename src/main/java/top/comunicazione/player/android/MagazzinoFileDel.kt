package top.comunicazione.player.android

/** Cancella il file di quella chiave; ok vero se c’era e si è tolto. */
/**
 * Returns false both when the file was missing and when deletion failed.
 */
suspend fun DepositoFile.del(chiave: String): Boolean = file(chiave).delete()
