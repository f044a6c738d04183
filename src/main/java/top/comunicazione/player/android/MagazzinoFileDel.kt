package top.comunicazione.player.android

/** Cancella il file di quella chiave; ok vero se c’era e si è tolto. */
class MagazzinoFileDel(private val depositoFile: DepositoFile, private val chiave: String) {
    /**
     * Returns false both when the file was missing and when deletion failed.
     */
    suspend operator fun invoke(): Boolean = depositoFile.file(chiave).delete()
}

suspend fun DepositoFile.del(chiave: String): Boolean = MagazzinoFileDel(this, chiave)()
