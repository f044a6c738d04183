/*
 * Lists stored keys whose sanitized name starts with the prefix, working from the .json file names
 * in the folder.
 */
package top.comunicazione.player.android

/** Le chiavi che cominciano con quel prefisso (senza estensione), col vero ":". */
class MagazzinoFileChiavi(private val depositoFile: DepositoFile, private val prefisso: String) {
    suspend operator fun invoke(): List<String> {
        // Any character other than letters, digits, dot, underscore or hyphen becomes "_", so the
        // prefix "a:b" matches files named "a_b…".
        val sicuro = prefisso.replace(Regex("[^A-Za-z0-9._-]"), "_")
        val cartella = depositoFile.cartella
        // A null listing gives an empty list, and every "_" in a name turns back into ":".
        return (cartella.listFiles()?.toList() ?: emptyList())
            .filter { it.name.endsWith(".json") }
            .map { it.name.removeSuffix(".json") }
            .filter { it.startsWith(sicuro) }
            .map { it.replace('_', ':') }
    }
}

suspend fun DepositoFile.chiavi(prefisso: String): List<String> = MagazzinoFileChiavi(this, prefisso)()
