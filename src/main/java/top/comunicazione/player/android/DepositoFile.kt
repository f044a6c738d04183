package top.comunicazione.player.android

import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DepositoFile(val f: File, i: Int) {
    // The folder of the key files (MagazzinoFile*).
    val cartella: File get() = f

    init {
        // Mode 1 treats f as a directory of key files and creates it
        when (i) {
              1-> {
              f.mkdirs()}
        }
    }

    // Maps a key to "<key>.json" inside f, replacing unsafe characters with '_'
    internal fun file(s: String): File {
        // Distinct keys can share a file: "a/b" and "a:b" both become "a_b.json".
        val nome = Regex("[^A-Za-z0-9._-]").replace(s, "_")
        return File(f, nome + ".json")
    }

    fun scrivi(s : String) {
        // Writes f itself, not a key file; any exception is ignored.
        try {
            f.parentFile?.mkdirs()
            f.writeText(s)
        } catch (e: Exception) {}
    }
    suspend fun scrivi(s : String, o: Any?) {
        withContext(Dispatchers.IO) {
                // A null catalog is written as the text "null".
                file(s).writeText(o.toString())
        }
    }
    suspend fun del(s: String) {
        withContext(Dispatchers.IO) {
            file(s).delete()
        }
    }

    suspend fun chiavi(s: String) =
        withContext(Dispatchers.IO) {
            // Empty when f is not a listable directory; keys come back in sanitized form.
            f.listFiles()
                ?.filter { it.name.endsWith(".json") }
                ?.map { it.name.removeSuffix(".json") }
                ?.filter { it.startsWith(s) }
                ?: emptyList()
        }
}
