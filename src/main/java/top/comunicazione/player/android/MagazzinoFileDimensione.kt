package top.comunicazione.player.android

/** Dimensione in byte del file di quella chiave (0 se manca). */
class MagazzinoFileDimensione(private val depositoFile: DepositoFile, private val chiave: String) {
    /**
     * A missing file gives 0, the same as an empty one.
     */
    suspend operator fun invoke(): Long = depositoFile.file(chiave).length()
}

suspend fun DepositoFile.dimensione(chiave: String): Long = MagazzinoFileDimensione(this, chiave)()
