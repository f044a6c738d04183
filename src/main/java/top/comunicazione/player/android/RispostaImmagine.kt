/*
 * Holds a status code, header map and body bytes; header() matches names ignoring case, returning
 * the first hit or null.
 */
package top.comunicazione.player.android

class RispostaImmagine(
    val stato: Int,
    val header: HashMap<String, String>,
    val byte: ByteArray
) {
    fun header(nome: String): String? =
        header.entries.firstOrNull { it.key.equals(nome, ignoreCase = true) }?.value
}
