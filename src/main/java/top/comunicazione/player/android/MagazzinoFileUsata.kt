package top.comunicazione.player.android

/** Quando è stata usata l'ultima volta (millis epoca; 0 se manca). */
class MagazzinoFileUsata(private val depositoFile: DepositoFile, private val chiave: String) {
    /**
     * lastModified gives 0 for a missing file.
     */
    suspend operator fun invoke(): Long = depositoFile.file(chiave).lastModified()
}

suspend fun DepositoFile.usata(chiave: String): Long = MagazzinoFileUsata(this, chiave)()
