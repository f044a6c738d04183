/*
 * Overwrites a key's file with the given text, creating the file if needed.
 */
package top.comunicazione.player.android

/** Scrive quel value sotto quella chiave. */
class MagazzinoFileSet(
    private val depositoFile: DepositoFile,
    private val chiave: String,
    private val valore: String,
) {
    suspend operator fun invoke() {
        // Unlike scrivi, this writes straight to the target file in UTF-8.
        depositoFile.file(chiave).writeText(valore)
    }
}

suspend fun DepositoFile.set(chiave: String, valore: String) = MagazzinoFileSet(this, chiave, valore)()
